/*
 * Keeps device-related string values in the DEVICE_SP preferences file, behind static state set up
 * once by initialize. On the first call it stores the context and channel id, moves four keys from
 * GLOBAL_SP into DEVICE_SP, and optionally records an app id. putValue and getValue then read and
 * write that file. TokenStore reaches preferences through appContext, so init or initialize must
 * run before any of these are used.
 */
package com.bravavik.android.device;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

public class DeviceIdStore {

	/**
	 * Stays null until initialize runs.
	 */
	@SuppressLint("StaticFieldLeak")
	public static Context appContext;

	private final static String SP_NAME_DEVICE = "DEVICE_SP";

	public static final String KEY_UNIQUE_DEVICE_ID = "UNIQUE_DEVICE_ID";
	public static final String KEY_CACHED_ANDROID_ID = "CACHED_ANDROID_ID";
	public static final String KEY_CACHED_DEVICE_ID = "CACHED_DEVICE_ID";
	public static final String KEY_CACHED_IMEI = "CACHED_IMEI";
	public static final String KEY_CACHED_SSID = "CACHED_SSID";
	public static final String KEY_CACHED_IMEI_X = "CACHED_IMEI_X";
	public static final String KEY_CACHED_UUID = "CACHED_UUID";
	public static final String KEY_CACHED_MAC = "CACHED_MAC";
	public static final String KEY_CACHED_SIM_OPERATOR = "CACHED_SIM_OPERATOR";
	public static final String KEY_DEVICE_ID = "__deviceId__";
	public static final String KEY_APP_ID = "__appid__";
	public static final String KEY_CHANNEL_QID = "CHANNEL_QID";

	private static SharedPreferences devicePrefs;

	public static String channelId;


	public static synchronized void init(Context context, String qid){
		initialize(context,qid,"");
	}


	/**
	 * Copies a value only when it is non-empty, overwriting any existing device entry, then
	 * deletes it from the global file; an empty or absent value leaves both files untouched.
	 */
	public static void migrateKey(String key, SharedPreferences globalPrefs, SharedPreferences devicePrefs) {
		String value = globalPrefs.getString(key, "");
		if (!TextUtils.isEmpty(value)) {
			devicePrefs.edit().putString(key, value).apply();
			globalPrefs.edit().remove(key).apply();
		}
	}

	public static void putValue(String key, String value) {
		devicePrefs.edit().putString(key, value).apply();
	}

	/**
	 * Returns an empty string for an absent key; this and putValue throw NullPointerException
	 * before initialize, since devicePrefs is still null.
	 */
	public static String getValue(String key) {
		return devicePrefs.getString(key, "");
	}

	/**
	 * Set before the setup work, so later calls with another context, qid or app id change
	 * nothing.
	 */
	public static boolean initialized = false;

	public static void initialize(Context context, String qid, String app_id) {
		if (!initialized) {
			initialized = true;
			appContext = context;
			channelId = qid;
			SharedPreferences globalPrefs = context.getSharedPreferences("GLOBAL_SP", Context.MODE_PRIVATE);
			devicePrefs = context.getSharedPreferences(SP_NAME_DEVICE, Context.MODE_PRIVATE);
			//將所需的key，重全局SP遷移到設備SP
			migrateKey(KEY_CHANNEL_QID,globalPrefs,devicePrefs);
			migrateKey(KEY_UNIQUE_DEVICE_ID, globalPrefs, devicePrefs);
			migrateKey(KEY_DEVICE_ID, globalPrefs, devicePrefs);
			migrateKey(KEY_APP_ID, globalPrefs, devicePrefs);
			// Written after the migration, so a non-empty app_id passed in replaces any migrated
			// __appid__; the empty one that init passes keeps it.
			if (!TextUtils.isEmpty(app_id)) {
				putValue(KEY_APP_ID, app_id);
			}
		}
	}



}
