/*
 * Holds the storage file name "sp" and the key "user_v_t".
 */
package com.bravavik.android.constants

// 存储相关键
object StorageKeys {
    const val spFileName = "sp"
    const val userVersionTag = "user_v_t"
}
