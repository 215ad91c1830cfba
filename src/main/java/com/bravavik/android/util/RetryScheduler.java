package com.bravavik.android.util;

import android.os.Handler;
import android.os.Looper;

public class RetryScheduler {
    /**
     * Runs the task on the main looper once after each delay, each counted in ms from now.
     */
    public static void schedule(Runnable task, long[] delays) {
        Handler handler = new Handler(Looper.getMainLooper());
        for (long delay : delays) {
            handler.postDelayed(task, delay);
        }
    }
}
