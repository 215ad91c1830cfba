/*
 * Holds dd keys; ddPrefix is the event name that reportDownloadPending sends.
 */
package com.bravavik.android.constants

// dd 相关键
object DownloadKeys {
    const val ddPrefix = "dd_p"
    const val ddCount = "dd_c_"
    const val ddSuccess = "dd_s"
}
