/*
 * Describes the push startup task at priority 104: it reports itself enabled only when push
 * consent is given, and its init starts the push SDK with the app context.
 */
package com.bravavik.android.startup

import com.igexin.sdk.PushManager
import com.bravavik.android.privacy.ConsentManager
import com.bravavik.android.module.BaseModule

object PushInitTask : BaseModule() {

    override fun getPriority(): Int {
        return 104
    }

    /**
     * Push starts only when the user's consent allows it.
     */
    override fun isEnabled(): Boolean {
        return ConsentManager.isPushAllowed()
    }

    override fun init() {
        PushManager.getInstance().initialize(appContext())
    }
}
