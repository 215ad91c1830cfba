// Stand-in for the push SDK's PushManager (not served by any reachable registry): a plain
// stand-in that only records that the app started it; no push server is reached.
package com.igexin.sdk;

import android.content.Context;

public class PushManager {
    private static final PushManager instance = new PushManager();

    public Context context;

    public static PushManager getInstance() {
        return instance;
    }

    public void initialize(Context context) {
        this.context = context.getApplicationContext();
    }

}
