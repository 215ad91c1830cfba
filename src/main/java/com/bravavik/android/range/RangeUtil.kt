package com.bravavik.android.range

import kotlin.random.Random

object RangeUtil {
    /** A speed drawn evenly from [range]. */
    @JvmStatic
    fun random(range: SpeedRange, random: Random): Double =
        random.nextInt(range.min, range.max + 1).toDouble()
}
