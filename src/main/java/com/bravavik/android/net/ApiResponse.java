package com.bravavik.android.net;

/**
 * A server's answer; body() is null when it sent none.
 */
public interface ApiResponse<T> {
    T body();
}
