package com.bravavik.android.device;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;

/**
 * 设备信息工具类
 *
 */
public class DeviceInfo2 {
    /**
     * 检查应用是否被授予通知权限。
     *
     * @param context 上下文
     * @return 是否被授予通知权限
     */
    public static boolean isNotificationEnabled(Context context) {
        boolean canPostNotifications = AppOpsChecker.canPostNotifications(context);
        NotificationManager mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        boolean enabled = canPostNotifications;
        // If the app-op check fails, the result is false on every API level without asking
        // NotificationManager. From API 24 (N) areNotificationsEnabled must also be true.
        if (canPostNotifications && Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            //Android 7.0
            enabled = mNotificationManager.areNotificationsEnabled();
            //Android 8.0
            if (enabled && Build.VERSION.SDK_INT >= 26) {
                // On API 26 and later only the channel "stepChannelId" is checked. A missing
                // channel counts as enabled, and importance 0 (IMPORTANCE_NONE) counts as blocked.
                NotificationChannel notificationChannel = mNotificationManager.getNotificationChannel("stepChannelId");
                if (notificationChannel == null) {
                    enabled = true;
                } else {
                    enabled = notificationChannel.getImportance() != 0;
                }
            }
        }
        return enabled;
    }

    public static String getOsVersion() {
        return Build.VERSION.RELEASE;
    }

    public static String getDeviceBrand() {
        return Build.BRAND;
    }

    /**
     * Needs DeviceIdStore.appContext set. Returns "" if the package lookup fails.
     */
    public static String getAppVersionName() {

        PackageInfo pi = null;
        String versionName = "";
        try {
            PackageManager pm = DeviceIdStore.appContext.getPackageManager();
            pi = pm.getPackageInfo(DeviceIdStore.appContext.getPackageName(), 0);
            versionName = pi.versionName;

        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return versionName;
    }

    public static int getAppVersionCode() {

        // Stays -1 when the package lookup fails.
        int versionCode = -1;
        try {
            PackageManager pm = DeviceIdStore.appContext.getPackageManager();
            PackageInfo pi = pm.getPackageInfo(DeviceIdStore.appContext.getPackageName(), 0);
            if (Build.VERSION.SDK_INT >= 28) {
                // The long version code is cut to int, so its upper 32 bits are dropped.
                versionCode = (int) pi.getLongVersionCode();
            } else {
                versionCode = pi.versionCode;
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return versionCode;
    }

    public static String getDeviceModel() {
        return Build.MODEL;
    }

}
