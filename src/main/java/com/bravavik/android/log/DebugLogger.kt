/*
 * Sends msg to Log.d under tag DebugLogger, checking ConfigManager.isDebug on every call.
 */
package com.bravavik.android.log

import android.util.Log
import com.bravavik.android.config.ConfigManager

object DebugLogger {
    private const val TAG = "DebugLogger"

    /** Logs in debug builds only. */
    @JvmStatic
    fun log(msg: String) {
        if (ConfigManager.isDebug()) {
            Log.d(TAG, msg)
        }
    }
}
