// Stand-in for the keep-alive engine BHPro (not served by any reachable registry): a plain
// stand-in that keeps what the app told it and keeps nothing alive.
package com.magic.kd;

import android.content.Context;

public class BHPro {
    public static Context context;
    public static boolean enabled;

    public static void init(Context ctx) {
        context = ctx;
    }

    public static void setEnable(boolean enable) {
        enabled = enable;
    }
}
