/*
 * Holds the two result type strings, "r" and "zmfk".
 */
package com.bravavik.android.constants

// zmfk/r 类型键
object ResultKeys {
    const val rType = "r"
    const val zmfkType = "zmfk"
}
