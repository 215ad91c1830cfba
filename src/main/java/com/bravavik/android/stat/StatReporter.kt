package com.bravavik.android.stat

import com.bravavik.android.constants.BigDataReporter

/**
 * The device SDK's events, handed on to BigDataReporter.
 */
object StatReporter {
    /** A null params list is sent as no params. */
    @JvmStatic
    fun report(en: String, subEn: String, params: List<String?>?) {
        BigDataReporter.reportEventWithParams(en, subEn, params ?: emptyList())
    }

    @JvmStatic
    fun reportQidChange(oldQid: String, newQid: String, source: Int) {
        report("qid", "c", listOf(oldQid, newQid, source.toString()))
    }

    @JvmStatic
    fun reportRequest(pullType: Int, anchor: Int, newAnchor: Int, isChange: Boolean) {
        report("sa", "a", listOf(pullType.toString(), anchor.toString(), newAnchor.toString(), if (isChange) "1" else "0"))
    }

    @JvmStatic
    fun reportError(code: Int, msg: String?) {
        report("sa", "e", listOf(code.toString(), msg ?: ""))
    }
}
