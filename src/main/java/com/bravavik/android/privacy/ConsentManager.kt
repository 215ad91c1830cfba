package com.bravavik.android.privacy

import android.content.Context
import com.android.sdk.oun.component.HLBaseApplication

/**
 * The user's stored consent to the privacy policy; the SDKs and the device ids follow it.
 */
object ConsentManager {
    private const val SP_NAME = "CONSENT_SP"
    private const val KEY_CONSENT = "consent"

    private fun prefs() = HLBaseApplication.appContext().getSharedPreferences(SP_NAME, Context.MODE_PRIVATE)

    @JvmStatic
    fun setConsent(consent: Boolean) {
        prefs().edit().putBoolean(KEY_CONSENT, consent).apply()
    }

    @JvmStatic
    fun hasConsent(): Boolean = prefs().getBoolean(KEY_CONSENT, false)

    @JvmStatic
    fun isBuglyAllowed(): Boolean = hasConsent()

    @JvmStatic
    fun isUmengAllowed(): Boolean = hasConsent()

    @JvmStatic
    fun isPushAllowed(): Boolean = hasConsent()
}
