package com.bravavik.android.constants

// sh 相关键
object ShareKeys {
    /**
     * reportShare sends this value as the event name.
     */
    const val shareKey = "sh"
}
