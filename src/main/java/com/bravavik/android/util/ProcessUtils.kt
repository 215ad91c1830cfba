package com.bravavik.android.util

import android.app.ActivityManager
import android.content.Context
import com.android.sdk.oun.component.HLBaseApplication

object ProcessUtils {
    /** The name of this app's process [pid]; null when the system does not list it. */
    @JvmStatic
    fun getProcessName(pid: Int): String? {
        val am = HLBaseApplication.appContext().getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
        return am.runningAppProcesses?.firstOrNull { it.pid == pid }?.processName
    }
}
