package com.bravavik.android.bundle

import android.os.Bundle

object BundleUtil {
    /** A Bundle of the given pairs of names and Int values. */
    @JvmStatic
    fun bundleOf(vararg pairs: Pair<String, Int>): Bundle = Bundle().apply {
        for ((key, value) in pairs) {
            putInt(key, value)
        }
    }
}
