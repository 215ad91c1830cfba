// Small working replacement for com.magic.others.BatteryUtils (not served by any reachable
// registry): asks PowerManager for the whitelist state and starts the system's request.
package com.magic.others;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.PowerManager;
import android.provider.Settings;

public class BatteryUtils {
    /**
     * 1 when this app is on the battery optimization whitelist, else 0.
     */
    public static int isIgnoringBatteryOptimizations(Context context) {
        PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        return pm.isIgnoringBatteryOptimizations(context.getPackageName()) ? 1 : 0;
    }

    public static void ignoringBatteryOptimizationsForResult(Activity activity, int requestCode) {
        Intent intent = new Intent(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS);
        intent.setData(Uri.parse("package:" + activity.getPackageName()));
        activity.startActivityForResult(intent, requestCode);
    }
}
