/*
 * Always-enabled module with priority 100 that runs Umeng pre-initialisation, and later Bugly and
 * then Umeng initialisation, in that fixed order.
 */
package com.bravavik.android.startup

import com.bravavik.android.module.BaseModule

object CoreInitTask : BaseModule() {

    override fun getPriority(): Int {
        return 100
    }

    override fun isEnabled(): Boolean {
        return true
    }

    override fun preInit() {
        UmengInitTask.preInit()
    }

    override fun init() {
        BuglyInitTask.init()
        UmengInitTask.init()
    }
}
