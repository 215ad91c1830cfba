/*
 * Application subclass that stores itself in the companion's app field first, then registers the
 * routes, starts ARouter, and starts the base module with three startup tasks.
 */
package com.zm.common

import android.app.Application
import com.alibaba.android.arouter.core.RouteRegister
import com.alibaba.android.arouter.launcher.ARouter
import com.bravavik.android.battery.BatteryOptimizeManager
import com.bravavik.android.module.BaseModule
import com.bravavik.android.startup.CoreInitTask
import com.bravavik.android.startup.PushInitTask

/**
 * The app's one Application; com.android.sdk.oun.component.HLBaseApplication answers with it.
 */
open class BaseApplication : Application() {

    override fun onCreate() {
        super.onCreate()
        // Set before any other startup step, so getApp() works for code those steps call; before
        // this line getApp() throws, because of the !! on a null app.
        app = this
        RouteRegister.register()
        ARouter.init(this)
        BaseModule.start(listOf(CoreInitTask, PushInitTask, BatteryOptimizeManager))
    }

    companion object {
        @JvmField
        var app: BaseApplication? = null

        @JvmStatic
        fun getApp(): BaseApplication = app!!
    }
}
