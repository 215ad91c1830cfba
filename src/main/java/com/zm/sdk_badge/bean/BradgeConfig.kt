/*
 * Plain data holder for one badge setting: its timing, rate, bounds and timestamps.
 */
package com.zm.sdk_badge.bean

data class BradgeConfig(
    val created_at: String,
    val delay: Int,
    val id: Int,
    val max: Int,
    val min: Int,
    val rate: Int,
    val updated_at: String
)
