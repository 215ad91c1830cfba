package com.bravavik.android.store;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

/**
 * The UDI request's flags, kept in SharedPreferences: the id type, a token for this process
 * start, and whether a request has succeeded, which blocks further requests.
 */
public class DeviceFlags {
    private static final String SP_NAME = "DEVICE_FLAGS_SP";

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
    }

    public static void initialize(Context context) {
        prefs(context).edit().putString("session_token", UUID.randomUUID().toString()).apply();
    }

    public static String getSessionToken(Context context) {
        return prefs(context).getString("session_token", "");
    }

    public static void saveIdType(Context context, int idType) {
        prefs(context).edit().putInt("id_type", idType).apply();
    }

    public static int getType(Context context) {
        return prefs(context).getInt("id_type", 0);
    }

    public static void markSuccess(Context context) {
        prefs(context).edit().putBoolean("udi_success", true).apply();
    }

    public static boolean isRequestBlocked(Context context) {
        return prefs(context).getBoolean("udi_success", false);
    }
}
