package com.bravavik.android.util;

import android.content.Context;
import android.telephony.TelephonyManager;

import java.util.Locale;
import java.util.TimeZone;

public class SyncState {
    /**
     * Set once the server has taken a device or app-start report; cleared when one fails.
     */
    public static volatile boolean inProgress = false;

    /**
     * A sync is pending until a report is in progress.
     */
    public static boolean isPending(Context context) {
        return !inProgress;
    }

    /**
     * The SIM's or the network's country, else the locale's, and the time zone's offsets now.
     */
    public static GeoInfo getGeoInfo(Context context) {
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        String country = tm == null ? "" : tm.getSimCountryIso();
        if (country == null || country.isEmpty()) {
            country = tm == null ? "" : tm.getNetworkCountryIso();
        }
        if (country == null || country.isEmpty()) {
            country = Locale.getDefault().getCountry();
        }
        int offsetMinutes = TimeZone.getDefault().getOffset(System.currentTimeMillis()) / 60000;
        GeoInfo info = new GeoInfo();
        info.country = country.toUpperCase(Locale.ROOT);
        info.timezoneOffset = String.valueOf(offsetMinutes / 60.0);
        info.timezoneOffsetGmt = String.format(Locale.ROOT, "GMT%s%02d:%02d",
                offsetMinutes < 0 ? "-" : "+", Math.abs(offsetMinutes) / 60, Math.abs(offsetMinutes) % 60);
        return info;
    }

    public static class GeoInfo {
        public String country;
        public String timezoneOffset;
        public String timezoneOffsetGmt;
    }
}
