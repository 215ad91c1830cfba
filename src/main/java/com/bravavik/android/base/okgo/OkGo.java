package com.bravavik.android.base.okgo;

import android.app.Application;

import okhttp3.OkHttpClient;

/**
 * The ad SDK's HTTP client, set up once with the application.
 */
public class OkGo {
    private static final OkGo instance = new OkGo();

    private Application context;
    private OkHttpClient client;

    public static OkGo getInstance() {
        return instance;
    }

    public OkGo init(Application app) {
        context = app;
        client = new OkHttpClient();
        return this;
    }
}
