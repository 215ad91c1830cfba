package com.bravavik.android.store;

import android.content.Context;
import android.content.SharedPreferences;
import android.webkit.WebSettings;

/**
 * User agents and the server's detect and channel answers, kept in SharedPreferences.
 */
public class UserAgentStore {
    private static final String SP_NAME = "USER_AGENT_SP";

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
    }

    /**
     * The WebView's default user agent, read once and kept; "" where it cannot be read.
     */
    public static String getWebUa(Context context) {
        String ua = prefs(context).getString("web_ua", "");
        if (ua.isEmpty()) {
            try {
                ua = WebSettings.getDefaultUserAgent(context);
                prefs(context).edit().putString("web_ua", ua).apply();
            } catch (Exception e) {
                return "";
            }
        }
        return ua;
    }

    public static String getHttpUa() {
        String ua = System.getProperty("http.agent");
        return ua == null ? "" : ua;
    }

    public static void saveDetect(Context context, String detect) {
        prefs(context).edit().putString("detect", detect).apply();
    }

    public static void saveChannel(Context context, String channel) {
        prefs(context).edit().putString("channel", channel).apply();
    }
}
