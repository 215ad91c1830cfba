/*
 * Stores the time of the last permission request in the private LAUNCHER_SP preferences, reopened
 * through the application context on every call; apply writes the file in the background.
 */
package com.android.sdk.oun.utils

import android.content.Context
import com.android.sdk.oun.component.HLBaseApplication

object LauncherSP {
    private fun prefs() = HLBaseApplication.appContext().getSharedPreferences("LAUNCHER_SP", Context.MODE_PRIVATE)

    /** Elapsed realtime of the last permission request; 0 before the first. */
    @JvmStatic
    fun lastPermissionRequestTime(): Long = prefs().getLong("last_permission_request_time", 0L)

    @JvmStatic
    fun setLastPermissionRequestTime(time: Long) {
        prefs().edit().putLong("last_permission_request_time", time).apply()
    }
}
