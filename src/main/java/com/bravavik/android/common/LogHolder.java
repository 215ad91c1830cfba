/*
 * Exposes one shared Logger whose debug and info pass tag and message unchanged to
 * android.util.Log.
 */
package com.bravavik.android.common;

import android.util.Log;

public class LogHolder {
    public static final Logger logger = new Logger();

    public static class Logger {
        public void debug(String tag, String msg) {
            Log.d(tag, msg);
        }

        public void info(String tag, String msg) {
            Log.i(tag, msg);
        }
    }
}
