/*
 * Static helpers read and write three ints in one private preferences file: the app state, and two
 * anchors under the separate keys "anchor" and "current_anchor". Each setter writes through
 * apply(), so a getter called right after in the same process already sees the new value while the
 * disk write finishes later.
 */
package com.bravavik.android.store;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Anchors and the app state from the server's backhaul info, kept in SharedPreferences. Anchors
 * are enabled until the server answers state 0.
 */
public class AnchorStore {
    private static final String SP_NAME = "ANCHOR_SP";

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
    }

    public static boolean isEnabled(Context context) {
        // With no state saved the default 1 applies, so anchors count as enabled; any stored value
        // but 0, such as 2, also enables them.
        return prefs(context).getInt("app_state", 1) != 0;
    }

    public static void setAppState(Context context, int state) {
        prefs(context).edit().putInt("app_state", state).apply();
    }

    public static int getAnchor(Context context) {
        return prefs(context).getInt("anchor", 0);
    }

    public static void setAnchor(Context context, int anchor) {
        prefs(context).edit().putInt("anchor", anchor).apply();
    }

    public static int getCurrentAnchor(Context context) {
        return prefs(context).getInt("current_anchor", 0);
    }

    public static void setCurrentAnchor(Context context, int anchor) {
        prefs(context).edit().putInt("current_anchor", anchor).apply();
    }
}
