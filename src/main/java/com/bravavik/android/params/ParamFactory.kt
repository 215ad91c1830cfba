package com.bravavik.android.params

object ParamFactory {
    /** The two param slots of an event, in order: [param2], then an empty (null) slot. */
    @JvmStatic
    fun createParams(param2: String?): List<String?> = listOf(param2, null)
}
