package com.bravavik.android.util;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * Runs the next UDI attempt on a worker thread, delayMs after it is posted.
 */
public class Dispatcher {
    public static long delayMs = 3000L;

    private static final ScheduledExecutorService worker = Executors.newSingleThreadScheduledExecutor();

    public static void post(Runnable task) {
        worker.schedule(task, delayMs, TimeUnit.MILLISECONDS);
    }

    public interface DoneListener {
        void onDone();
    }
}
