package com.bravavik.android.util;

import android.content.Context;

import com.bravavik.android.privacy.ConsentManager;

public class FeatureGate {
    /**
     * Device ids are made only once the user has consented.
     */
    public static boolean isEnabled(Context context) {
        return ConsentManager.hasConsent();
    }
}
