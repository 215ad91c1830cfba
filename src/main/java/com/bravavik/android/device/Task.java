/*
 * Declares one action, invoke, taking no arguments and returning nothing.
 */
package com.bravavik.android.device;

public interface Task {
    void invoke();
}
