package com.bravavik.android.range

/**
 * A speed range in bytes per second, both ends included.
 */
data class SpeedRange(val min: Int, val max: Int)
