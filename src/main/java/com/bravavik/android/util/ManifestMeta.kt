package com.bravavik.android.util

import android.content.pm.PackageManager
import com.android.sdk.oun.component.HLBaseApplication

object ManifestMeta {
    /** The application's manifest meta-data [key] as text; "" when it is not there. */
    @JvmStatic
    fun getMetaString(key: String): String {
        val app = HLBaseApplication.getApp()
        val info = app.packageManager.getApplicationInfo(app.packageName, PackageManager.GET_META_DATA)
        return info.metaData?.get(key)?.toString() ?: ""
    }
}
