/*
 * Startup module with priority 101 that is enabled only when ConsentManager allows Bugly; its init
 * sets up Bugly crash reporting and Beta upgrades. CoreInitTask.init calls this init directly.
 * Automatic upgrade checks are turned off, and upgrade screens are limited to BaseActivity. The
 * strategy carries channel and version from InformationCenter, and the app id comes from manifest
 * meta-data chosen by ConfigManager.isDebug().
 */
package com.bravavik.android.startup

import android.os.Process
import com.android.sdk.lib.common.BaseActivity
import com.android.sdk.oun.component.HLBaseApplication
import com.android.sdk.oun.infomation.InformationCenter
import com.bravavik.android.config.ConfigManager
import com.bravavik.android.privacy.ConsentManager
import com.bravavik.android.util.ManifestMeta
import com.bravavik.android.util.ProcessUtils
import com.bravavik.android.module.BaseModule
import com.tencent.bugly.Bugly
import com.tencent.bugly.BuglyStrategy
import com.tencent.bugly.beta.Beta

object BuglyInitTask : BaseModule() {

    override fun getPriority(): Int {
        return 101
    }

    override fun isEnabled(): Boolean {
        return ConsentManager.isBuglyAllowed()
    }

    override fun init() {
        Beta.autoCheckUpgrade = false
        Beta.canShowUpgradeActs.add(BaseActivity::class.java)

        val strategy = BuglyStrategy()
        val processName = ProcessUtils.getProcessName(Process.myPid())
        // Only the process whose name equals the package name uploads; if the name cannot be
        // resolved, upload stays on.
        val uploadProcess = if (
            processName != null) {
            processName == HLBaseApplication.getApp()?.packageName
        } else {
            true
        }
        strategy.setUploadProcess(uploadProcess)
        strategy.setAppChannel(InformationCenter.getChannel())
        strategy.setAppVersion(InformationCenter.getAppVersion())
        // Debug builds mark the device as a development device.
        if (ConfigManager.isDebug()) {
            Bugly.init(
                HLBaseApplication.getApp(),
                ManifestMeta.getMetaString("BUGLY_DEBUG_APPID"),
                ConfigManager.isDebug(),
                strategy
            )
            //设置为开发设备
            Bugly.setIsDevelopmentDevice(HLBaseApplication.getApp(), true)
        } else {
            Bugly.init(
                HLBaseApplication.getApp(),
                ManifestMeta.getMetaString("BUGLY_RELEASE_APPID"),
                ConfigManager.isDebug(),
                strategy
            )
            // A missing user id leaves just the prefix and underscore, such as "prefix_".
            Bugly.setUserId(
                HLBaseApplication.getApp(),
                InformationCenter.getAppPrefix() + "_" + (InformationCenter.getUserId() ?: "")
            )
        }
    }
}
