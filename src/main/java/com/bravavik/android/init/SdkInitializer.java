/*
 * Initializes the SDK once an Application is stored: it keeps the Application, initializes base
 * utilities, the HTTP client and the reporter, then caches the device OAID on a background thread.
 * getContext prefers the stored Application and otherwise falls back to a reflective
 * ActivityThread lookup, which yields null on any failure.
 */
package com.bravavik.android.init;

import android.app.Application;
import android.content.Context;

import com.bravavik.android.base.okgo.OkGo;
import com.bravavik.android.base.util.BaseUtils;
import com.bravavik.android.base.util.FoxBaseOAUtils;
import com.bravavik.android.base.util.FoxBaseSPUtils;
import com.bravavik.android.report.SdkReporter;

public class SdkInitializer {
    /**
     * Set by init2 only while still null, so later calls keep the first Application passed in.
     */
    public static Application application;

    /**
     * Becomes true on every init2 call, before the null check, so it is true even when the call
     * does nothing else.
     */
    public static boolean initialized = false;

    /**
     * Looks up the current application through ActivityThread via reflection.
     */
    public static Application findApplication() {
        try {
            Class<?> activityThreadClazz = Class.forName("android.app.ActivityThread");
            Object activityThread = activityThreadClazz.getMethod("currentActivityThread").invoke(null);
            Application app = (Application) activityThreadClazz.getMethod("getApplication").invoke(activityThread);
            if (app != null) {
                return app;
            }
        } catch (Exception ignored) {}

        // Reached when reflection throws or getApplication returns null.
        return null;
    }


    public static Context getContext() {
        if (application != null) {
            return application;
        } else {
            return findApplication();
        }
    }

    /**
     * An OAID is valid when it is not empty and not all zeros, as a device that limits ad
     * tracking answers.
     */
    public static boolean isValid(String oaid) {
        // For example, "00000000-0000-0000-0000-000000000000" reduces to an empty string and is
        // invalid, while any other digit or letter survives and makes it valid.
        return oaid != null && !oaid.replace("0", "").replace("-", "").isEmpty();
    }

    public static void init2(Application app, String appId, int networkStatus, String appReferer) {

        initialized = true;

        // Guards the whole setup so a repeated call does not initialize OkGo or the reporter
        // again.
        if (SdkInitializer.application == null) {
            SdkInitializer.application = app;
            try {

                BaseUtils.initialize();
                OkGo.getInstance().init(app);

                SdkReporter.init(app, appId, networkStatus, appReferer);

                // Fetch and cache the OAID in the background if none is stored yet
                new Thread(() -> {
                    try {
                        String savedOaid = FoxBaseSPUtils.getInstance().getString("tuia_sdk_app_oaid", "");
                        // Fetches only when nothing is cached; an empty result is not stored, so a
                        // later process start tries again.
                        if (BaseUtils.isEmpty(savedOaid)) {
                            String resultOaid = FoxBaseOAUtils.getOAID(getContext());
                            if (!BaseUtils.isEmpty(resultOaid)) {
                                FoxBaseSPUtils.getInstance().setString("tuia_sdk_app_oaid", resultOaid);
                            }
                        }
                    }catch (Exception e){
                        SdkReporter.reportException(e);
                        e.printStackTrace();
                    }
                }).start();

            }catch (Exception e){
                // Setup failures are reported and swallowed, and since application is already set,
                // setup is not retried in this process.
                SdkReporter.reportException(e);
                e.printStackTrace();
            }

        }

    }

}
