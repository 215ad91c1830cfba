package com.bravavik.android.params

object ParamFactory {
    /** The two param slots of an event, in order; an omitted one is null. */
    @JvmStatic
    @JvmOverloads
    fun createParams(param2: String?, param3: String? = null): List<String?> = listOf(param2, param3)
}
