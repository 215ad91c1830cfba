/*
 * Holds packageKey, the event name that BigDataReporter.reportPackage sends.
 */
package com.bravavik.android.constants

// 包相关键
object PackageKeys {
    const val packageKey = "pk"
}
