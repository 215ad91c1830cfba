/*
 * Reads whether the app is exempt from battery optimizations, reports that state as an event, and
 * can ask the user to add the app to the whitelist through an explanatory dialog followed by the
 * system request. The module counts as enabled only while ConsentManager reports consent. onStart
 * reads and reports the state once. updateConfig passes the canBHPro value to BHPro and
 * BHProController only when it changes, and lastEnableState records the last value passed. The
 * intended order is requestBatteryWhitelist, which saves a timestamp and opens the dialog, then
 * onPermissionDialogResult, which closes the dialog and reports agree or refuse from a fresh read.
 */
package com.bravavik.android.battery

import android.app.Activity
import android.content.Context
import android.os.Build
import android.os.SystemClock
import com.android.sdk.oun.component.HLBaseApplication
import com.android.sdk.oun.infomation.InformationCenter
import com.android.sdk.oun.utils.LauncherSP
import com.magic.kd.BHPro
import com.magic.others.BatteryUtils
import com.bravavik.android.config.ConfigManager
import com.bravavik.android.constants.BatteryEventKeys
import com.bravavik.android.dialog.PermissionDialogManager
import com.bravavik.android.log.DebugLogger
import com.bravavik.android.manager.BHProController
import com.bravavik.android.privacy.ConsentManager
import com.bravavik.android.manager.EventReporter
import com.bravavik.android.module.BaseModule

/**
 * 电量优化管理器，负责请求电池白名单等电池优化相关权限。
 */
object BatteryOptimizeManager : BaseModule() {
    
    /**
     * -1 matches neither 0 nor 1, so the first updateConfig on a supported device always passes
     * its value to BHPro and BHProController.
     */
    @JvmField
    var lastEnableState = -1
    
    override fun getModuleType(): Int = 8
    
    /**
     * requestBatteryWhitelist and onPermissionDialogResult return at once without consent, so no
     * dialog, request or result event happens.
     */
    override fun isEnabled(): Boolean = ConsentManager.hasConsent()
    
    override fun onStart() {
        super.onStart()
        checkBatteryOptimize()
    }
    
    override fun updateConfig() {
        // Below API 23 it returns before reading canBHPro, so neither BHPro nor lastEnableState is
        // touched.
        if (!isSupportedDevice()) return
        val canBH: Boolean = InformationCenter.canBHPro()
        DebugLogger.log("KlPro updateConfig canBH:$canBH")
        val enableState = if (canBH) 1 else 0
        // For example, two calls with canBH true: the first moves lastEnableState from -1 to 1 and
        // calls both setters, and the second finds 1 == 1 and does nothing.
        if (enableState != lastEnableState) {
            BHPro.setEnable(canBH)
            BHProController.setEnabled(canBH)
            lastEnableState = enableState
        }
    }

    /**
     * Battery optimizations exist from Android 6.0 (API 23) on.
     */
    private fun isSupportedDevice(): Boolean = Build.VERSION.SDK_INT >= Build.VERSION_CODES.M

    /**
     * Reads, and so reports, the whitelist state at start.
     */
    private fun checkBatteryOptimize() {
        // The result is discarded, because the reason for the call is the "cs" event that
        // isIgnoringBatteryOptimizations reports.
        isIgnoringBatteryOptimizations(context)
    }

    override fun init() {
        DebugLogger.log("KlPro init canBHPro:${InformationCenter.canBHPro()}")
        BHPro.init(context)
        BHProController.init()
    }
    /**
     * 当前是否在电池优化白名单中。
     */
    fun isIgnoringBatteryOptimizations(context: Context) : Int {
        // The callers treat 1 as whitelisted and every other value as not whitelisted.
        val state = BatteryUtils.isIgnoringBatteryOptimizations(context)
        // Every call reports the state under category "boau" and action "cs", so the request and
        // result paths below also send this event.
        EventReporter.reportPackageEvent(BatteryEventKeys.BOAU_CATEGORY, BatteryEventKeys.CS_ACTION, state.toString())
        return state
    }

    /**
     * 请求电池白名单（展示弹窗）。
     */
    fun requestBatteryWhitelist(
        activity: Activity,
        requestCode: Int,
        customTitle: String?,
        customContent: String?
    ) {
        if (!isEnabled()) return
        
        // elapsedRealtime counts from boot, so the saved time is only comparable within the same
        // boot.
        val currentTime = SystemClock.elapsedRealtime()
        val shortInterval = ConfigManager.useShortInterval()
        // The interval is 300000 ms (5 minutes) when ConfigManager picks the short interval, and
        // 7200000 ms (2 hours) otherwise.
        val intervalMs = if (shortInterval) 5 * 60 * 1000L else 2 * 60 * 60 * 1000L
        
        // Returns without any dialog or request while less than intervalMs has passed since the
        // last saved request time. A saved time above the clock is from before a reboot, when the
        // clock started again from zero, and does not block.
        if (currentTime - LauncherSP.lastPermissionRequestTime() in 0 until intervalMs) {
            DebugLogger.log("电量优化距离上次设置权限时间不超过2小时，不调用")
            return
        }
        
        // The time is saved before the state is read, so a call that finds the app already
        // whitelisted and shows no dialog still throttles the next call.
        LauncherSP.setLastPermissionRequestTime(SystemClock.elapsedRealtime())

        val status = isIgnoringBatteryOptimizations(activity)
        if (status != 1) {
            // 更新弹窗内容
            PermissionDialogManager.showDialog(activity)
            if (null == customTitle) {
                PermissionDialogManager.getTitleView()?.text = "设备权限使用说明"
            } else {
                PermissionDialogManager.getTitleView()?.text = customTitle
            }

            if (null == customContent) {
                PermissionDialogManager.getContentView()?.text = "为了提升步数计数的及时和准确定，提升用户体验，需要您授权。"
            } else {
                PermissionDialogManager.getContentView()?.text = customContent
            }
            // "ca" is reported just before the system request starts, and its outcome comes back
            // to the activity under requestCode.
            EventReporter.reportPackageEvent(BatteryEventKeys.BOAU_CATEGORY, BatteryEventKeys.CA_ACTION)
            BatteryUtils.ignoringBatteryOptimizationsForResult(activity, requestCode)
        }
    }

    /**
     * 获取白名单状态。
     */
    fun getBatteryWhitelistStatus(): String {
        // Uses the application context and sends no event; any exception becomes "-1".
        return runCatching { BatteryUtils.isIgnoringBatteryOptimizations(HLBaseApplication.appContext()).toString() }
            .getOrDefault("-1")
    }

    /**
     * 关闭弹窗并记录用户选择。
     */
    fun onPermissionDialogResult(activity: Activity) {
        if (!isEnabled()) return
        // 关闭弹窗
        PermissionDialogManager.getDialog()?.dismiss()
        // This read also reports a "cs" event, so one result produces "cs" with the state followed
        // by "agr" or "ref".
        val status = isIgnoringBatteryOptimizations(activity)
        if (status == 1) {
            EventReporter.reportPackageEvent(BatteryEventKeys.BOAU_CATEGORY, BatteryEventKeys.AGR_ACTION)
        } else {
            EventReporter.reportPackageEvent(BatteryEventKeys.BOAU_CATEGORY, BatteryEventKeys.REF_ACTION)
        }
    }

}
