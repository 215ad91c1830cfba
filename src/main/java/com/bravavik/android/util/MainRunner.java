package com.bravavik.android.util;

import android.os.Handler;
import android.os.Looper;

public class MainRunner {
    /**
     * Runs the task on the main looper, at once when called there.
     */
    public static void runOnMain(Runnable task) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            task.run();
        } else {
            new Handler(Looper.getMainLooper()).post(task);
        }
    }
}
