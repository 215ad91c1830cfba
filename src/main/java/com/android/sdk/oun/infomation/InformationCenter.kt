package com.android.sdk.oun.infomation

import android.content.Context
import com.android.sdk.oun.component.HLBaseApplication
import com.bravavik.android.util.ManifestMeta

/**
 * What the app knows of itself: channel and prefix from the manifest, version from the package,
 * the user and the server's switches from SharedPreferences.
 */
object InformationCenter {
    private fun prefs() = HLBaseApplication.appContext().getSharedPreferences("INFORMATION_SP", Context.MODE_PRIVATE)

    @JvmStatic
    fun getChannel(): String = ManifestMeta.getMetaString("CHANNEL")

    @JvmStatic
    fun getAppPrefix(): String = ManifestMeta.getMetaString("APP_PREFIX")

    @JvmStatic
    fun getAppVersion(): String {
        val context = HLBaseApplication.appContext()
        return context.packageManager.getPackageInfo(context.packageName, 0).versionName ?: ""
    }

    @JvmStatic
    fun getUserId(): String? = prefs().getString("user_id", null)

    @JvmStatic
    fun canBHPro(): Boolean = prefs().getBoolean("can_bh_pro", false)

    @JvmStatic
    fun setCanBHPro(can: Boolean) {
        prefs().edit().putBoolean("can_bh_pro", can).apply()
    }

    /** Manual page tracking unless the manifest's LEGACY_PAGE_MODE says false. */
    @JvmStatic
    fun isLegacyPageMode(): Boolean = ManifestMeta.getMetaString("LEGACY_PAGE_MODE") != "false"
}
