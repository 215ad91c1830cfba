/*
 * Stores an access token and its expiry time in the app_token_sp preferences file. When no token
 * has been saved there, reads fall back to a SAVE_TOKEN entry in GLOBAL_SP. Every method reaches
 * preferences through DeviceIdStore.appContext, so DeviceIdStore must be initialized first.
 */
package com.bravavik.android.device;

import android.content.Context;
import android.content.SharedPreferences;

public class TokenStore {
	private final static String TOKEN_PREF_NAME = "app_token_sp";
	private final static String KEY_TOKEN_EXP_TIME = "app_token_exp_time";
	private final static String KEY_TOKEN = "app_token_key";


	public static void saveTokenExpTime(long expTime) {
		DeviceIdStore.appContext.getSharedPreferences(TOKEN_PREF_NAME, Context.MODE_PRIVATE).edit()
				.putLong(KEY_TOKEN_EXP_TIME, expTime).apply();
	}

	private static SharedPreferences getGlobalPrefs() {
		return DeviceIdStore.appContext.getSharedPreferences("GLOBAL_SP", Context.MODE_PRIVATE);
	}

	/**
	 * Returns 0 when no expiry has been saved.
	 */
	public static long getTokenExpTime() {
		return DeviceIdStore.appContext.getSharedPreferences(TOKEN_PREF_NAME, Context.MODE_PRIVATE)
				.getLong(KEY_TOKEN_EXP_TIME, 0);
	}

	public static void saveToken(String token) {
		DeviceIdStore.appContext.getSharedPreferences(TOKEN_PREF_NAME, Context.MODE_PRIVATE).edit()
				.putString(KEY_TOKEN, token).apply();
	}



	/**
	 * A saved token is returned exactly as stored; only the global fallback gets "Bearer "
	 * prepended, and an empty result means neither source holds a token.
	 */
	public static String getAuthHeader() {
		String authHeader = DeviceIdStore.appContext.getSharedPreferences(TOKEN_PREF_NAME, Context.MODE_PRIVATE)
				.getString(KEY_TOKEN, "");
		if (authHeader.isEmpty()) {
			String token = getGlobalPrefs().getString("SAVE_TOKEN", "");
			if (!token.isEmpty()) {
				authHeader = "Bearer " + token;
			}
		}
		return authHeader;
	}

	/**
	 * The global fallback is returned as stored, without the Bearer stripping applied below.
	 */
	public static String getRawToken() {
		String authHeader = DeviceIdStore.appContext.getSharedPreferences(TOKEN_PREF_NAME, Context.MODE_PRIVATE)
				.getString(KEY_TOKEN, "");
		if (authHeader.isEmpty()) {
			return getGlobalPrefs().getString("SAVE_TOKEN", "");
		}
		// Keeps only the text after "Bearer ", e.g. "Bearer abc" gives "abc"; a token without it
		// is returned whole.
		int bearer = authHeader.indexOf("Bearer ");
		return bearer < 0 ? authHeader : authHeader.substring(bearer + "Bearer ".length());
	}
}
