/*
 * Holds f keys; fdKey is the event name that reportFd sends.
 */
package com.bravavik.android.constants

// fd 相关键
object FeedKeys {
    const val fdKey = "fd"
    const val fSuccess = "f_s"
    const val fCount = "f_c"
}
