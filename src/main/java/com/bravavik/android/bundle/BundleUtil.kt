package com.bravavik.android.bundle

import android.os.Bundle

object BundleUtil {
    /** A Bundle of the given pairs; values are Int, Long, Boolean or String. */
    @JvmStatic
    fun bundleOf(vararg pairs: Pair<String, Any?>): Bundle = Bundle().apply {
        for ((key, value) in pairs) {
            when (value) {
                is Int -> putInt(key, value)
                is Long -> putLong(key, value)
                is Boolean -> putBoolean(key, value)
                else -> putString(key, value?.toString())
            }
        }
    }
}
