package com.android.sdk.oun.component

import android.app.Application
import android.content.Context
import com.zm.common.BaseApplication

/**
 * The SDK's name for the app's one Application, com.zm.common.BaseApplication.
 */
object HLBaseApplication {
    @JvmStatic
    fun getApp(): Application = BaseApplication.getApp()

    @JvmStatic
    fun appContext(): Context = getApp().applicationContext
}
