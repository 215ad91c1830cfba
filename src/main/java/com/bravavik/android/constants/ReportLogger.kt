/*
 * ReportLogger.log ignores its message and tag, so callers get no output.
 */
package com.bravavik.android.constants

/**
 * 上报日志入口。
 */
object ReportLogger {
    const val defaultTag = "BigDataReportV2Log"

    /**
     * 上报日志入口，当前不做任何输出。
     */
    fun log(msg: String, tag: String = defaultTag) {
    }
}
