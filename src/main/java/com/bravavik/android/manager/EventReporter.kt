package com.bravavik.android.manager

import com.bravavik.android.constants.BigDataReporter

object EventReporter {
    /** One package event: [category] as the name, [action] as the sub-name, [value] in the first slot. */
    @JvmStatic
    @JvmOverloads
    fun reportPackageEvent(category: String, action: String, value: String? = null) {
        BigDataReporter.reportEventOptional(category, action, value)
    }
}
