/*
 * Reads device and app facts for the device SDK through Android's APIs, using the context held in
 * DeviceIdStore.appContext, which must be set before any getter that touches it. The UDI and the
 * channel qid are not read from the device: they are values other code stores and reads back
 * through DeviceIdStore under fixed keys. The telephony, serial and Wi-Fi reads catch any
 * Exception and map null to "" through orEmpty, so a missing permission gives "" rather than a
 * crash. isPhone, getCarrierName, the screen sizes and the version getters have no such catch.
 */
package com.bravavik.android.device;

import android.annotation.SuppressLint;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import com.bravavik.android.common.Digests;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;

/**
 * 设备信息工具类
 *
 * Device facts for the device SDK, read through Android's APIs from DeviceIdStore.appContext; the
 * UDI and the channel qid are kept in DeviceIdStore under its keys. A fact the app may not read
 * gives "".
 */
@SuppressLint({"MissingPermission", "HardwareIds"})
public class DeviceInfo {

    public static String getUniqueDeviceId() {
        return DeviceIdStore.getValue(DeviceIdStore.KEY_UNIQUE_DEVICE_ID);
    }

    public static void setUniqueDeviceId(String udi) {
        DeviceIdStore.putValue(DeviceIdStore.KEY_UNIQUE_DEVICE_ID, udi);
    }

    public static String getChannelQid() {
        return DeviceIdStore.getValue(DeviceIdStore.KEY_CHANNEL_QID);
    }

    public static void setChannelQid(String qid) {
        DeviceIdStore.putValue(DeviceIdStore.KEY_CHANNEL_QID, qid);
    }

    public static String getAndroidId() {
        // Settings.Secure gives null when the value is unset, and that becomes "".
        String id = Settings.Secure.getString(DeviceIdStore.appContext.getContentResolver(), Settings.Secure.ANDROID_ID);
        return id == null ? "" : id;
    }

    public static String getImei2() {
        try {
            // Without the phone-state permission getImei throws SecurityException, which the catch
            // turns into "".
            return orEmpty(telephony().getImei());
        } catch (Exception e) {
            return "";
        }
    }

    public static String getSlotImei(int slot) {
        try {
            // A slot that has no IMEI gives null, which orEmpty turns into "".
            return orEmpty(telephony().getImei(slot));
        } catch (Exception e) {
            return "";
        }
    }

    public static String getDeviceId() {
        try {
            return orEmpty(telephony().getDeviceId());
        } catch (Exception e) {
            return "";
        }
    }

    public static String getDefaultSerial() {
        try {
            // Build.getSerial throws SecurityException when the app lacks the permission, and that
            // gives "".
            return orEmpty(Build.getSerial());
        } catch (Exception e) {
            return "";
        }
    }

    public static int getScreenWidth() {
        // These are pixels for the current orientation, so width and height swap when the device
        // rotates.
        return DeviceIdStore.appContext.getResources().getDisplayMetrics().widthPixels;
    }

    public static int getScreenHeight() {
        return DeviceIdStore.appContext.getResources().getDisplayMetrics().heightPixels;
    }

    /**
     * The connected Wi-Fi's name without its quotes; "" when none is known.
     */
    public static String getSsid() {
        try {
            WifiManager wifi = (WifiManager) DeviceIdStore.appContext.getSystemService(Context.WIFI_SERVICE);
            WifiInfo info = wifi.getConnectionInfo();
            String ssid = info == null ? null : info.getSSID();
            // Android returns UNKNOWN_SSID instead of a name when none is known, for example when
            // the app lacks location access.
            if (ssid == null || WifiManager.UNKNOWN_SSID.equals(ssid)) {
                return "";
            }
            // getSSID wraps a UTF-8 name in double quotes, so "Home" in quotes becomes Home; any
            // quote inside the name is dropped too.
            return ssid.replace("\"", "");
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * True when an su binary stands in one of the usual places.
     */
    public static boolean isRooted() {
        for (String dir : new String[]{"/system/bin/", "/system/xbin/", "/sbin/", "/system/sd/xbin/", "/vendor/bin/"}) {
            // Only the file's presence is checked, not whether it can be run.
            if (new File(dir + "su").exists()) {
                return true;
            }
        }
        return false;
    }

    public static boolean isPhone() {
        // PHONE_TYPE_NONE marks a device without a telephony radio, such as a Wi-Fi-only tablet.
        return telephony().getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
    }

    /**
     * The processor's name from /proc/cpuinfo ("Hardware" or "model name"), else Build.HARDWARE.
     */
    public static String getCpuInfoField() {
        try (BufferedReader reader = new BufferedReader(new FileReader("/proc/cpuinfo"))) {
            String line;
            while ((line = reader.readLine()) != null) {
                // The first matching line wins; for example, "Hardware : Qualcomm" gives
                // "Qualcomm".
                if (line.startsWith("Hardware") || line.startsWith("model name")) {
                    // When a line has no colon, indexOf gives -1 and substring(0) keeps the whole
                    // line, trimmed.
                    return line.substring(line.indexOf(':') + 1).trim();
                }
            }
        } catch (Exception ignored) {
        }
        // This is reached when no line matches or the file cannot be read.
        return Build.HARDWARE;
    }

    public static int getCpuCount() {
        return Runtime.getRuntime().availableProcessors();
    }

    /**
     * The same for every device of one build, made from Build's fields only.
     */
    public static String getPseudoUniqueId() {
        // The fields are joined with no separator before the digest, so the id holds nothing
        // specific to one device.
        return Digests.digest(Build.BOARD + Build.BRAND + Build.DEVICE + Build.HARDWARE
                + Build.MANUFACTURER + Build.MODEL + Build.PRODUCT);
    }

    public static String getSupportedAbis() {
        // Gives the ABIs in Build's order, most preferred first, for example
        // "arm64-v8a,armeabi-v7a".
        return String.join(",", Build.SUPPORTED_ABIS);
    }

    public static String getCarrierName() {
        return orEmpty(telephony().getSimOperatorName());
    }

    /**
     * 检查应用是否被授予通知权限。
     *
     * @param context 上下文
     * @return 是否被授予通知权限
     */
    public static boolean isNotificationEnabled(Context context) {
        // If AppOps denies posting, the method returns false without asking NotificationManager.
        boolean canPostNotifications = AppOpsChecker.canPostNotifications(context);
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        boolean enabled = canPostNotifications;
        // areNotificationsEnabled exists only from API 24, so below that the AppOps answer alone
        // decides.
        if (canPostNotifications && Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            //Android 7.0
            enabled = notificationManager.areNotificationsEnabled();
            //Android 8.0
            if (enabled && Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                // On API 26 and later only the channel "stepChannelId" is checked. A missing
                // channel counts as enabled, and IMPORTANCE_NONE counts as blocked.
                NotificationChannel notificationChannel = notificationManager.getNotificationChannel("stepChannelId");
                if (notificationChannel == null) {
                    enabled = true;
                } else {
                    enabled = notificationChannel.getImportance() != NotificationManager.IMPORTANCE_NONE;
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

    public static String getAppVersionName() {

        PackageInfo pi = null;
        String versionName = "";
        try {
            PackageManager pm = DeviceIdStore.appContext.getPackageManager();
            pi = pm.getPackageInfo(DeviceIdStore.appContext.getPackageName(), 0);
            // A null versionName is returned as it is.
            versionName = pi.versionName;

        } catch (PackageManager.NameNotFoundException e) {
            // If the lookup fails, the method returns "".
            e.printStackTrace();
        }
        return versionName;
    }

    public static int getAppVersionCode() {

        // The method returns -1 when the package lookup fails.
        int versionCode = -1;
        try {
            PackageManager pm = DeviceIdStore.appContext.getPackageManager();
            PackageInfo pi = pm.getPackageInfo(DeviceIdStore.appContext.getPackageName(), 0);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                // The long code holds versionCodeMajor in its upper 32 bits, and the int cast
                // keeps only the lower 32, which is versionCode.
                versionCode = (int) pi.getLongVersionCode();
            } else {
                // Below API 28 only the int field exists.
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

    private static TelephonyManager telephony() {
        // The service is looked up again on each call, and nothing is cached.
        return (TelephonyManager) DeviceIdStore.appContext.getSystemService(Context.TELEPHONY_SERVICE);
    }

    private static String orEmpty(String value) {
        // Turns a null into "" so that the getters above never return null from these APIs.
        return value == null ? "" : value;
    }
}
