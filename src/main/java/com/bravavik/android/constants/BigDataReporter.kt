/*
 * Entry point that sends analytics events to EventSender, either with parameters placed at fixed
 * positions or as an array in call order. Most methods end in reportEventWithParams, which hands
 * the message to ReportLogger and then calls EventSender.sendEvent. reportEventArray and
 * reportOnWithParams call EventSender directly. The short helpers fix the event name, using the
 * key objects in this package or string literals.
 */
package com.bravavik.android.constants

import com.bravavik.android.params.ParamFactory
import com.bravavik.android.event.EventSender
import kotlin.jvm.JvmStatic

/**
 * 大数据上报总入口，区分按 slot 填充与顺序数组两种用法。
 */
object BigDataReporter {
    /**
     * 按固定 slot 位置上报事件，可指定 slot2 与 slot3
     */
    @JvmStatic
    fun reportEventOptional(en: String, subEn: String, param2: String? = null, param3: String? = null) {
        // The list always has two entries, and absent values stay null so positions don't shift;
        // for example, reportYk("x", "a") sends listOf("a", null).
        reportEventWithParams(en, subEn, listOf(param2, param3))
    }

    /**
     * 按调用顺序上报事件数组
     */
    fun reportEventArray(en: String, subEn: String, vararg params: String) {
        // This path skips ReportLogger and passes the varargs to sendEventArray as a list.
        EventSender.sendEventArray(en, subEn, params.toList())
    }

    /**
     * 上报不带额外参数的事件
     */
    @JvmStatic
    fun reportEvent(en: String, subEn: String) {
        reportEventWithParams(en, subEn, ParamFactory.createParams(null))
    }

    /**
     * 按顺序列表上报事件并记录日志
     */
    @JvmStatic
    fun reportEventWithParams(en: String, subEn: String, params: List<String?>) {
        ReportLogger.log(msg = "en="+en+",subEn="+subEn+",params="+params)
        EventSender.sendEvent(en, subEn, params)
    }

    /**
     * 上报 en=on 的事件
     */
    fun reportOnWithParams(subEn: String, params: List<String?>) {
        // Uses its own sendOnEvent call, so the event name "on" appears only in the log text here.
        ReportLogger.log(msg = "en=on,subEn="+subEn+",params="+params)
        EventSender.sendOnEvent(subEn, params)
    }

    // 包相关
    fun reportPackage(subEn: String) {
        reportEvent(PackageKeys.packageKey, subEn)
    }

    // FD
    fun reportFd(subEn: String) {
        reportEvent(FeedKeys.fdKey, subEn)
    }

    // ZZ 主
    fun reportZzPrimary(subEn: String) {
        reportEvent(SlotKeys.zzPrimary, subEn)
    }

    // DD 前缀事件
    fun reportDownloadPending(subEn: String) {
        reportEvent(DownloadKeys.ddPrefix, subEn)
    }

    // NR
    fun reportNrEvent(subEn: String, param2: String, param3: String? = null) {
        // "nr" and "yk" are string literals rather than key constants, and "wd_p" below is a
        // literal too.
        reportEventOptional("nr", subEn, param2, param3)
    }

    // YK
    fun reportYk(subEn: String, param2: String) {
        reportEventOptional("yk", subEn, param2)
    }

    // SH / QP / WD
    fun reportShare(subEn: String, param2: String) {
        reportEventOptional(ShareKeys.shareKey, subEn, param2)
    }
    fun reportQp(subEn: String) {
        reportEvent(SplashEventKeys.qpKey, subEn)
    }
    fun reportWdEvent(subEn: String) {
        reportEvent("wd_p", subEn)
    }
}
