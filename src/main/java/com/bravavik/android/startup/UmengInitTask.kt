/*
 * Sets up the Umeng analytics SDK in two steps. preInit registers the manifest app key and the
 * channel. init then starts the SDK with the same key and channel as a phone device. It also
 * enables SDK logging only in debug builds and switches page tracking to manual in legacy page
 * mode.
 */
package com.bravavik.android.startup

import com.android.sdk.oun.component.HLBaseApplication
import com.android.sdk.oun.infomation.InformationCenter
import com.bravavik.android.config.ConfigManager
import com.bravavik.android.privacy.ConsentManager
import com.bravavik.android.util.ManifestMeta
import com.bravavik.android.module.BaseModule
import com.umeng.analytics.MobclickAgent
import com.umeng.commonsdk.UMConfigure

object UmengInitTask : BaseModule() {

    override fun getPriority(): Int {
        return 102
    }

    override fun isEnabled(): Boolean {
        return ConsentManager.isUmengAllowed()
    }

    /**
     * Uses the same app key and channel as init below, both read here as in init.
     */
    override fun preInit() {
        UMConfigure.preInit(
            HLBaseApplication.getApp(),
            ManifestMeta.getMetaString("UMENG_APP_KEY"),
            InformationCenter.getChannel()
        )
    }

    override fun init() {
        // The final null passes no push secret; the key is read from the manifest again, so it
        // matches the one given to preInit.
        UMConfigure.init(
            HLBaseApplication.getApp(),
            ManifestMeta.getMetaString("UMENG_APP_KEY"),
            InformationCenter.getChannel(),
            UMConfigure.DEVICE_TYPE_PHONE,
            null
        )
        // 仅在调试模式下开启日志
        UMConfigure.setLogEnabled(ConfigManager.isDebug())

        // Legacy page mode makes page tracking manual instead of automatic.
        if (InformationCenter.isLegacyPageMode()) {
            MobclickAgent.setPageCollectionMode(MobclickAgent.PageMode.LEGACY_MANUAL)
        }
    }
}
