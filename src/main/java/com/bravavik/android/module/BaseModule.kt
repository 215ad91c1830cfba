package com.bravavik.android.module

import android.content.Context
import com.android.sdk.oun.component.HLBaseApplication

/**
 * A part of the app started with it: lower priority numbers start first, and only enabled
 * modules get past preInit.
 */
abstract class BaseModule {
    val context: Context
        get() = appContext()

    fun appContext(): Context = HLBaseApplication.appContext()

    open fun getPriority(): Int = 1000

    open fun getModuleType(): Int = 0

    open fun isEnabled(): Boolean = true

    open fun preInit() {}

    open fun init() {}

    open fun onStart() {}

    open fun updateConfig() {}

    companion object {
        /** preInit for each, then init, onStart and updateConfig for each enabled one, by priority. */
        @JvmStatic
        fun start(modules: List<BaseModule>) {
            modules.forEach { it.preInit() }
            modules.sortedBy { it.getPriority() }.filter { it.isEnabled() }.forEach {
                it.init()
                it.onStart()
                it.updateConfig()
            }
        }
    }
}
