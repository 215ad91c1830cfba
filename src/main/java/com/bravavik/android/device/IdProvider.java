/*
 * Declares one method, getId, that returns an identifier as a string.
 */
package com.bravavik.android.device;

public interface IdProvider {
    String getId();
}
