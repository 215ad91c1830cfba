/*
 * Reads and writes strings in the private FOX_BASE_SP preferences through one shared instance,
 * reopening the file via SdkInitializer.getContext() on each call.
 */
package com.bravavik.android.base.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.bravavik.android.init.SdkInitializer;

/**
 * The ad SDK's SharedPreferences.
 */
public class FoxBaseSPUtils {
    private static final FoxBaseSPUtils instance = new FoxBaseSPUtils();

    public static FoxBaseSPUtils getInstance() {
        return instance;
    }

    private SharedPreferences prefs() {
        return SdkInitializer.getContext().getSharedPreferences("FOX_BASE_SP", Context.MODE_PRIVATE);
    }

    public String getString(String key, String defValue) {
        return prefs().getString(key, defValue);
    }

    public void setString(String key, String value) {
        // apply updates memory at once and writes to disk in the background, so setString returns
        // before the write.
        prefs().edit().putString(key, value).apply();
    }
}
