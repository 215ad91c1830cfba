/*
 * Holds the two popup type strings, "wp" and "pop".
 */
package com.bravavik.android.constants

// wp/pop 类型键
object PopupKeys {
    const val wpType = "wp"
    const val popType = "pop"
}
