package com.bravavik.android.report;

import android.app.Application;

import com.tencent.bugly.crashreport.CrashReport;

/**
 * The ad SDK's report settings; its caught exceptions go to the app's crash reporting, Bugly.
 */
public class SdkReporter {
    public static Application application;
    public static String appId;
    public static int networkStatus;
    public static String appReferer;

    public static void init(Application app, String id, int status, String referer) {
        application = app;
        appId = id;
        networkStatus = status;
        appReferer = referer;
    }

    public static void reportException(Throwable e) {
        CrashReport.postCatchedException(e);
    }
}
