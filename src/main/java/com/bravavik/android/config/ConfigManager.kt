package com.bravavik.android.config

import android.content.pm.ApplicationInfo
import com.android.sdk.oun.component.HLBaseApplication

object ConfigManager {
    /** True for a debuggable build. */
    @JvmStatic
    fun isDebug(): Boolean =
        HLBaseApplication.appContext().applicationInfo.flags and ApplicationInfo.FLAG_DEBUGGABLE != 0

    /** Debug builds use the short intervals. */
    @JvmStatic
    fun useShortInterval(): Boolean = isDebug()
}
