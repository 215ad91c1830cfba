/*
 * Category and action strings that BatteryOptimizeManager passes to EventReporter.
 */
package com.bravavik.android.constants

/**
 * 电池优化相关事件键
 */
object BatteryEventKeys {
    const val BOAU_CATEGORY = "boau"
    const val CS_ACTION = "cs"
    const val REF_ACTION = "ref"
    const val AGR_ACTION = "agr"
    const val CA_ACTION = "ca"
}
