package com.bravavik.android.manager

import android.content.Context
import com.android.sdk.oun.component.HLBaseApplication
import com.bravavik.android.log.DebugLogger

/**
 * The app's side of the keep-alive engine: whether it is switched on, kept in SharedPreferences.
 */
object BHProController {
    private fun prefs() = HLBaseApplication.appContext().getSharedPreferences("BHPRO_SP", Context.MODE_PRIVATE)

    @JvmStatic
    fun init() {
        DebugLogger.log("BHProController init enabled:${isEnabled()}")
    }

    @JvmStatic
    fun setEnabled(enabled: Boolean) {
        prefs().edit().putBoolean("enabled", enabled).apply()
    }

    @JvmStatic
    fun isEnabled(): Boolean = prefs().getBoolean("enabled", false)
}
