package com.bravavik.android.net;

/**
 * One request of an ApiService; enqueue sends it and answers the callback on a worker thread.
 */
public interface ApiCall<T> {
    void enqueue(Callback<T> callback);
}
