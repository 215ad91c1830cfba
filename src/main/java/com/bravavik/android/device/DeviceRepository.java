/*
 * Keeps a process-wide, static device identity, made of a local or server-assigned UDI and a
 * channel qid, and syncs it with backend endpoints through the networking layer. init must run
 * first: it stores the context, config and id provider that later calls read, builds the two
 * ApiService clients and, when the feature gate allows, derives a UDI and schedules app-state
 * queries. Registration sends a signed payload and re-posts itself through Dispatcher after each
 * response until DeviceFlags blocks further requests. Device reports, registration and app-state
 * queries feed server qids into updateQid, which decides whether the qid really changed and
 * notifies the stored SyncCallback listeners. Several paths branch on config.privacyAllowed to
 * choose endpoints and which reports to send, and outcomes are mirrored to StatReporter as short
 * string lists.
 */
package com.bravavik.android.device;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.text.TextUtils;

import androidx.annotation.WorkerThread;

import com.agile.frame.network.NetworkApi;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.bravavik.android.identity.OaidHelper;
import com.bravavik.android.init.SdkInitializer;
import com.bravavik.android.store.AnchorStore;
import com.bravavik.android.store.DeviceFlags;
import com.bravavik.android.store.UserAgentStore;
import com.bravavik.android.stat.StatReporter;
import com.bravavik.android.util.Dispatcher;
import com.bravavik.android.util.FeatureGate;
import com.bravavik.android.util.MainRunner;
import com.bravavik.android.util.RetryScheduler;
import com.bravavik.android.util.SyncState;
import com.bravavik.android.net.ApiCall;
import com.bravavik.android.net.ApiResponse;
import com.bravavik.android.net.Callback;
import com.bravavik.android.callback.EmptyCallback;
import com.bravavik.android.common.Digests;
import com.bravavik.android.common.LogHolder;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.UUID;

import org.jetbrains.annotations.NotNull;
import org.json.JSONObject;

/**
 * Has only static members, so a second init overwrites the shared context, config and API clients
 * for every caller.
 */
public final class DeviceRepository {
    public static final String TAG = "DeviceRepository";
    /**
     * Read once from the monotonic clock when the class loads; retrySync measures uptime against
     * it to pick a delay and to stop after ten minutes.
     */
    public static final long startTime = SystemClock.elapsedRealtime();
    private static final Handler mainHandler = new Handler(Looper.getMainLooper());
    @SuppressLint("StaticFieldLeak")
    public static Context appContext;
    public static AppConfig config;
    public static IdProvider idProvider;
    /**
     * Retry delays in seconds: retrySync multiplies them by 1000, so the defaults are 10 s during
     * the first two minutes and 60 s after that.
     */
    public static long fastRetryDelay = 10L;
    public static long slowRetryDelay = 60L;
    private static ApiService deviceApi;
    private static ApiService reportApi;
    private static ConfigProvider configProvider;
    /**
     * Written only by updateQid with source 1 and by setQidChanged; syncDevice and the
     * device-report response read it to tell listeners whether the qid moved.
     */
    private static boolean qidChanged = false;
    private static SyncCallback udiCallback;
    /**
     * Starts null and is replaced by a fresh qid/udi map after each successful device report.
     */
    private static Map<String, String> syncParams = null;
    /**
     * Only ever set to true (in updateQid), so once a qid change has been seen, every later
     * setUdiCallback re-notifies straight away.
     */
    private static boolean needsSync = false;
    /**
     * Last callback that syncDevice could not answer at once; the device-report response calls it
     * later.
     */
    private static SyncCallback pendingSyncCallback;

    /**
     * Self-reposting listener built by requestUdiAndRegister; kept static so its own onDone can
     * hand itself back through getPendingCallback.
     */
    private static Dispatcher.DoneListener pendingCallback;

    public static void setConfigProvider(ConfigProvider provider) {
        setConfigProviderAndSync(provider, true);
    }

    @Deprecated
    public static void setConfigProviderAndSync(ConfigProvider provider, boolean includeIds) {
        configProvider = provider;
        // isFirst is false, so work happens only while SyncState reports a pending sync: then a
        // device report goes out and, if privacy is not allowed, an app-start report with
        // is_change 1.
        syncWithServer(includeIds, false, 0);
    }

    public static void setConfigProviderLater(ConfigProvider provider) {
        setConfigProviderDeferred(provider, true);
    }

    @Deprecated
    public static void setConfigProviderDeferred(ConfigProvider provider, boolean includeIds) {
        configProvider = provider;
        // The provider is stored at once, but the sync itself runs later through MainRunner on the
        // main thread.
        MainRunner.runOnMain(() -> syncWithServer(includeIds, false, 0));
    }

    /**
     * All four request variants route to syncDevice; the boolean on the deprecated ones is
     * ignored.
     */
    public static void requestSyncNow(SyncCallback callback) {
        syncDevice(callback);
    }

    public static void requestSync(SyncCallback callback) {
        syncDevice(callback);
    }

    @Deprecated
    public static void requestSyncWith(SyncCallback callback, boolean flag) {
        syncDevice(callback);
    }

    @Deprecated
    public static void requestSyncCompat(SyncCallback callback, boolean flag) {
        syncDevice(callback);
    }

    @Deprecated
    public static void setSyncCallback(SyncCallback callback) {
        setUdiCallback(callback, true);
    }

    public static SyncCallback getSyncCallback() {
        return pendingSyncCallback;
    }

    @Deprecated
    public static void setUdiCallback(SyncCallback callback, boolean flag) {
        udiCallback = callback;
        // Catch-up call for a late listener: updateQid gets the stored qid as input, which counts
        // as unchanged, but source 0 still forces the notified flag to true.
        if (needsSync) {
            updateQid(DeviceInfo.getChannelQid(), null, 0);
        }
    }

    /**
     * The source value steers updateQid: 1 also overwrites qidChanged, and 0 always notifies as
     * changed.
     */
    public static void setQid(String qid, String requestQid, int source) {
        updateQid(qid, requestQid, source);
    }

    public static boolean isQidChanged() {
        return qidChanged;
    }

    /**
     * Returns the value it stored so callers can use it inline.
     */
    public static boolean setQidChanged(boolean changed) {
        qidChanged = changed;
        return changed;
    }

    public static void registerDeviceDefault(DoneCallback callback) {
        registerDevice(callback, true);
    }

    /**
     * Registers this install: it needs an existing UDI, builds a signed request and starts the
     * repeating UDI request chain.
     */
    @Deprecated
    public static void registerDevice(DoneCallback callback, boolean includeIds) {
        String uniqueDeviceId = DeviceInfo.getUniqueDeviceId();
        // Without a UDI nothing is sent and the DoneCallback is never called.
        if (TextUtils.isEmpty(uniqueDeviceId)) {
            LogHolder.logger.debug(TAG, "创建UDI失败");
            return;
        }
        HashMap params = new HashMap(16);
        String oaid = OaidHelper.getOaid(appContext);
        String androidId = "";
        String imei2 = "";
        // With includeIds false, androidId and imei2 stay empty, so they drop out of both the
        // payload and the signature input.
        if (includeIds) {
            androidId = DeviceInfo.getAndroidId();
            imei2 = DeviceInfo.getImei2();
        }
        // One millisecond timestamp goes into both the payload and the signature, tying the sign
        // to this request body.
        String time = String.valueOf(System.currentTimeMillis());
        // The server must rebuild this exact order to check the sign; with includeIds false it is
        // oaid + time + udi, followed by the key that debugMode selects.
        String signInput = oaid + androidId + imei2 + time + uniqueDeviceId;
        String sign = Digests.digest(signInput + (config.debugMode ? config.signKey : "YOUR_SIGN_KEY"));
        if (includeIds) {
            params.put("mac", DeviceInfo.getDefaultSerial());
            params.put("ware_id", androidId);
            params.put("imei", imei2);
            params.put("imei1", DeviceInfo.getSlotImei(0));
            params.put("imei2", DeviceInfo.getSlotImei(1));
            params.put("device_id", DeviceInfo.getDeviceId());
        }
        params.put("time", time);
        params.put("udi", uniqueDeviceId);
        params.put("sign", sign);
        params.put("oaid", oaid);
        // Sent as local yyyy-MM-dd HH:mm:ss; a failed package lookup yields 0, which formats as
        // the epoch.
        params.put("installDate", formatDate(queryInstallTime()));
        params.put("type", DeviceFlags.getType(appContext));
        params.put("tt_id1", idProvider.getId());
        params.put("android_version", DeviceInfo.getOsVersion());
        // Geo fields are added only when privacyAllowed is true; any failure is printed and
        // swallowed, so the request still goes out without ctry/tzo/tzog.
        if (config.privacyAllowed) {
            try {
                SyncState.GeoInfo geoInfo = SyncState.getGeoInfo(appContext);
                params.put("ctry", geoInfo.country);
                params.put("tzo", geoInfo.timezoneOffset);
                params.put("tzog", geoInfo.timezoneOffsetGmt);
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
        requestUdiAndRegister(new JSONObject(params), callback);
    }

    /**
     * isLowBattery is passed straight through as buildDeviceParams' includeIds, so true sends
     * identifiers and false sends them blank; EmptyCallback discards the response.
     */
    @Deprecated
    public static void uploadDeviceInfo(boolean isLowBattery) {
        reportApi.reportStay(config.userId, new JSONObject(buildDeviceParams(isLowBattery, false))).enqueue(new EmptyCallback<>());
    }

    public static void uploadDeviceInfoNow() {
        uploadDeviceInfo(true);
    }

    /**
     * Same identifier-bearing params as uploadDeviceInfoNow, but sent to the register endpoint
     * instead of reportStay.
     */
    public static void uploadDeviceInfoFull() {
        reportApi.register(config.userId, new JSONObject(buildDeviceParams(true, false))).enqueue(new EmptyCallback<>());
    }

    /**
     * Identifier keys are always present, filled or blank depending on includeIds, so the payload
     * shape does not change; idfa is always empty and the user-agent strings are added only when
     * includeUa is true.
     */
    private static Map<String, String> buildDeviceParams(boolean includeIds, boolean includeUa) {
        Map<String, String> params = new HashMap<>(16);
        if (includeIds) {
            params.put("android_id", DeviceInfo.getAndroidId());
            params.put("imei", DeviceInfo.getImei2());
            params.put("device_id", DeviceInfo.getDeviceId());
            params.put("imei1", DeviceInfo.getSlotImei(0));
            params.put("imei2", DeviceInfo.getSlotImei(1));
        } else {
            params.put("android_id", "");
            params.put("imei", "");
            params.put("device_id", "");
            params.put("imei1", "");
            params.put("imei2", "");
        }
        params.put("oaid", OaidHelper.getOaid(appContext));
        params.put("idfa", "");
        params.put("is_pull", "" + getPullType());
        if (includeUa) {
            params.put("web_ua", UserAgentStore.getWebUa(appContext));
            params.put("http_ua", UserAgentStore.getHttpUa());
        }
        return params;
    }

    /**
     * These three getters fall back to fixed defaults until a ConfigProvider is set: pull type 1,
     * timeout 5000, and the UDI as the active id.
     */
    private static int getPullType() {
        if (configProvider == null) {
            return 1;
        }
        return configProvider.getPullType();
    }

    private static long getTimeout() {
        if (configProvider == null) {
            return 5000L;
        }
        return configProvider.getTimeout();
    }

    /**
     * Acts as a readiness gate: syncWithServer and reportAppState do nothing while this is empty.
     */
    private static String getActiveId() {
        if (configProvider == null) {
            return DeviceInfo.getUniqueDeviceId();
        }
        return configProvider.getChannel();
    }

    /**
     * Re-runs setUdiCallback after a delay based on uptime: at 150 s it waits slowRetryDelay (60 s
     * = 60000 ms), at 30 s it waits fastRetryDelay (10 s), and after 600 s nothing is posted.
     */
    private static void retrySync(SyncCallback callback, boolean flag) {
        long uptimeMillis = SystemClock.elapsedRealtime() - startTime;
        long delayMs = uptimeMillis > 120000 ? slowRetryDelay : fastRetryDelay;
        if (SystemClock.elapsedRealtime() - startTime < 600000) {
            mainHandler.postDelayed(() -> setUdiCallback(callback, flag), delayMs * 1000L);
        }
    }

    /**
     * Returns PackageInfo.firstInstallTime in epoch milliseconds, or 0 if this app's own package
     * is not found.
     */
    private static long queryInstallTime() {
        PackageManager packageManager = appContext.getPackageManager();
        try {
            return packageManager.getPackageInfo(appContext.getPackageName(), 0).firstInstallTime;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return 0;
        }
    }

    /**
     * Answers at once only when the last device report recorded a qid change and produced params;
     * otherwise it stores the callback, replacing any earlier one.
     */
    private static void syncDevice(SyncCallback callback) {
        LogHolder.logger.debug(TAG, "调用syncDevice方法，update=" + qidChanged + ",params=" + syncParams);
        // When qidChanged is false the && short-circuits, so syncParams, which starts null, is not
        // read.
        if (qidChanged && !syncParams.isEmpty()) {
            callback.onResult(qidChanged, syncParams);
        } else {
            pendingSyncCallback = callback;
        }
    }

    /**
     * Creates a local UDI once: the OAID, or a random UUID when the OAID is empty, gets
     * config.region appended and is digested; later calls return early.
     */
    private static void initUdi() {
        if (!DeviceInfo.getUniqueDeviceId().isEmpty()) {
            return; // 已经存在 UDI
        }

        // 获取 OAID
        String oaid = OaidHelper.getOaid(appContext);
        // Type 1 marks an OAID that SdkInitializer.isValid accepts, and type 2 a rejected OAID;
        // the line after forces type 2 for the UUID fallback.
        int idType = SdkInitializer.isValid(oaid) ? 1 : 2;

        String raw = TextUtils.isEmpty(oaid) ? UUID.randomUUID().toString() : oaid;
        idType = TextUtils.isEmpty(oaid) ? 2 : idType;

        // 拼接并 digest
        String combined = raw + config.region;
        DeviceFlags.saveIdType(appContext, idType);
        DeviceInfo.setUniqueDeviceId(Digests.digest(combined));
    }


    /**
     * A qid counts as changed only if it is non-empty and differs from both request_qid and the
     * stored channel qid. With stored a, qid b and requestQid c it is changed; with qid b and
     * requestQid b it is not. A change is reported, stored and sets needsSync.
     */
    private static void updateQid(String qid, String requestQid, int source) {
        boolean notifyValue = true;
        boolean changed = !TextUtils.isEmpty(qid) && !Objects.equals(qid, requestQid) && !Objects.equals(DeviceInfo.getChannelQid(), qid);
        if (source == 1) {
            // Only source 1 overwrites qidChanged, so results from sources 0, 2 and 3 leave the
            // flag that syncDevice checks untouched.
            qidChanged = changed;
        }
        if (changed) {
            StatReporter.reportQidChange(DeviceInfo.getChannelQid(), qid, source);
            DeviceInfo.setChannelQid(qid);
            needsSync = true;
        }
        // The listener always gets the stored qid and UDI; source 0 forces the flag to true, and
        // other sources pass whether this call changed the qid.
        if (udiCallback != null) {
            Map<String, String> params = new HashMap<>(2);
            params.put("qid", DeviceInfo.getChannelQid());
            params.put("udi", DeviceInfo.getUniqueDeviceId());
            LogHolder.logger.debug(TAG, "回调给上层更新各种配置---" + changed + " " + params);
            if (source == 0) {
                notifyValue = true;
            } else {
                notifyValue = changed;
            }
            udiCallback.onResult(notifyValue, params);
        }
    }

    /**
     * Public re-entry used by the reposting listener in requestUdiAndRegister.
     */
    public static void postUdi(JSONObject body, DoneCallback doneCallback, Dispatcher.DoneListener doneListener) {
        postUdiRequest(body, doneCallback, doneListener);
    }

    /**
     * Sends one UDI request; each response or failure ends in completionListener.onDone, which for
     * the listener from requestUdiAndRegister queues the next attempt.
     */
    private static void postUdiRequest(JSONObject requestBody, DoneCallback callback, Dispatcher.DoneListener completionListener) {
        // This early return skips onDone, so a blocked flag ends the repeating chain.
        if (DeviceFlags.isRequestBlocked(appContext)) {
            return;
        }

        LogHolder.logger.debug(TAG, "尝试请求UDI");
        StatReporter.report("u", "a", buildBaseParams("", "", queryInstallTime() + "", DeviceFlags.getSessionToken(appContext)));

        Callback<String> responseCallback = new Callback<String>() {
            @Override
            public void onResponse(@NotNull ApiCall<String> call, @NotNull ApiResponse<String> response) {
                try {
                    String body = response.body();
                    // Failure codes here: -2 empty body, -1 no data, -3 exception while handling,
                    // -4 transport failure, otherwise the server's own error_code.
                    if (body == null) {
                        StatReporter.report("u", "af", buildStatusParams("-2", "body为空", getInstallTime() + "", DeviceFlags.getSessionToken(appContext)));
                    } else {
                        JsonObject json = JsonParser.parseString(body).getAsJsonObject();

                        // A missing error_code becomes -5, which is nonzero and so is reported as
                        // a failure with that code.
                        int errorCode = json.has("error_code") ? json.get("error_code").getAsInt() : -5;
                        String errorMsg = json.has("error_message") && !json.get("error_message").isJsonNull()
                                ? json.get("error_message").getAsString() : "";

                        if (errorCode == 0) {
                            // 标记成功
                            DeviceFlags.markSuccess(appContext);

                            if (json.has("data")) {
                                JsonObject data = json.getAsJsonObject("data");

                                String udi;
                                if (data.has("udi") && !data.get("udi").isJsonNull()) {
                                    udi = data.get("udi").getAsString();
                                    // A server-sent udi triggers app-state queries at delays from
                                    // 1000 to 120000; postRetries schedules them only when anchors
                                    // are enabled and privacy is not allowed.
                                    scheduleRetries(new long[]{1000L, 2000L, 3000L, 10000L, 30000L, 60000L, 120000L});
                                } else {
                                    udi = "";
                                }

                                String qid = data.has("channel") && !data.get("channel").isJsonNull()
                                        ? data.get("channel").getAsString() : "";
                                String requestQid = data.has("request_qid") && !data.get("request_qid").isJsonNull()
                                        ? data.get("request_qid").getAsString() : "";
                                // The server returns the qid under channel; source 3 lets
                                // updateQid store and report it without touching qidChanged.
                                setQid(qid, requestQid, 3);

                                String channel = "";
                                if (data.has("c")) {
                                    channel = data.get("c").getAsString();
                                }

                                // The DoneCallback fires only after a non-empty server udi has
                                // been stored.
                                if (!TextUtils.isEmpty(udi)) {
                                    DeviceInfo.setUniqueDeviceId(udi);
                                    if (callback != null) {
                                        callback.onComplete();
                                    }
                                }

                                if (!TextUtils.isEmpty(channel)) {
                                    UserAgentStore.saveChannel(appContext, channel);
                                }

                                StatReporter.report("u", "as", buildStatusParams(errorCode + "", errorMsg, getInstallTime() + "", DeviceFlags.getSessionToken(appContext)));
                            } else {
                                StatReporter.report("u", "af", buildStatusParams("-1", "没有data", getInstallTime() + "", DeviceFlags.getSessionToken(appContext)));
                            }
                        } else {
                            StatReporter.report("u", "af", buildStatusParams(errorCode + "", errorMsg, getInstallTime() + "", DeviceFlags.getSessionToken(appContext)));
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    StatReporter.report("u", "af", buildStatusParams("-3", e.getMessage(), getInstallTime() + "", DeviceFlags.getSessionToken(appContext)));
                }

                completionListener.onDone();
            }

            @Override
            public void onFailure(@NotNull ApiCall<String> call, @NotNull Throwable t) {
                StatReporter.report("u", "af", buildStatusParams("-4", t.getMessage(), getInstallTime() + "", DeviceFlags.getSessionToken(appContext)));
                completionListener.onDone();
            }
        };

        ApiCall<String> call;
        // With privacy allowed and an appId set, the appId is passed to postEncodedPathAlt;
        // otherwise registerDeviceV3 gets the path segment from getApiPath.
        if (config.privacyAllowed && !TextUtils.isEmpty(config.extraInfo.appId)) {
            call = deviceApi.postEncodedPathAlt(config.extraInfo.appId, requestBody);
        } else {
            call = deviceApi.registerDeviceV3(getApiPath(), requestBody);
        }
        call.enqueue(responseCallback);
    }

    private static String getApiPath() {
        return config.debugMode ? "common" : "api";
    }

    /**
     * The listener posts another postUdi with the same body and callback through Dispatcher on
     * each completion, passing itself again, so every repeat reuses the same time and sign.
     */
    private static void requestUdiAndRegister(JSONObject requestBody, DoneCallback callback) {
        pendingCallback = new Dispatcher.DoneListener() {
            @Override
            public void onDone() {
                Dispatcher.post(() -> postUdi(requestBody, callback, DeviceRepository.getPendingCallback()));
            }
        };
        postUdiRequest(requestBody, callback, pendingCallback);
    }

    public static Dispatcher.DoneListener getPendingCallback() {
        return pendingCallback;
    }

    /**
     * Sends the full hardware profile for the current UDI; the response may replace the UDI,
     * recompute qidChanged, rebuild syncParams and answer a pending syncDevice callback.
     */
    private static void reportDeviceInfo() {
        String udi = DeviceInfo.getUniqueDeviceId();
        if (udi.isEmpty()) {
            return;
        }

        Map<String, String> params = new HashMap<>(32);
        params.put("udi", udi);
        params.put("model", DeviceInfo.getDeviceModel());
        params.put("android_version", DeviceInfo.getOsVersion());
        // Screen size is sent as width*height, e.g. 1080*2400.
        params.put("ratio", DeviceInfo.getScreenWidth() + "*" + DeviceInfo.getScreenHeight());
        params.put("imei", DeviceInfo.getImei2());
        params.put("imei1", DeviceInfo.getSlotImei(0));
        params.put("imei2", DeviceInfo.getSlotImei(1));
        params.put("device_id", DeviceInfo.getDeviceId());
        params.put("ware_id", DeviceInfo.getAndroidId());
        params.put("wifi_essid", DeviceInfo.getSsid());
        params.put("per_tongzhi", String.valueOf(DeviceInfo.isNotificationEnabled(appContext)));
        params.put("brand", DeviceInfo.getDeviceBrand());
        params.put("is_root", String.valueOf(DeviceInfo.isRooted()));
        params.put("is_phone", String.valueOf(DeviceInfo.isPhone()));
        params.put("cpu", DeviceInfo.getCpuInfoField());
        params.put("cpu_cores", String.valueOf(DeviceInfo.getCpuCount()));
        params.put("psuedo_unique_id", DeviceInfo.getPseudoUniqueId());
        params.put("supported_abis", DeviceInfo.getSupportedAbis());
        params.put("sim_operator", DeviceInfo.getCarrierName());
        params.put("display_version", android.os.Build.DISPLAY);
        params.put("sdk_version_name", android.os.Build.VERSION.RELEASE);
        params.put("sdk_version_code", String.valueOf(android.os.Build.VERSION.SDK_INT));
        params.put("oaid", OaidHelper.getOaid(appContext));
        params.put("tt_id1", idProvider.getId());

        StatReporter.report("hxq", "sa", buildParamsWithPid("", "", ""));

        Callback<String> responseHandler = new Callback<String>() {
            @Override
            public void onResponse(@NotNull ApiCall<String> call, @NotNull ApiResponse<String> response) {
                try {
                    String body = response.body();
                    if (body != null) {
                        // With privacy allowed, any non-null body marks the sync as in progress
                        // before parsing.
                        if (config.privacyAllowed) {
                            SyncState.inProgress = true;
                        }

                        JsonObject json = JsonParser.parseString(body).getAsJsonObject();
                        // A missing error_code becomes -1, which skips all processing without a
                        // failure stat.
                        int errorCode = json.has("error_code") && json.get("error_code") != null
                                ? json.get("error_code").getAsInt() : -1;

                        if (errorCode == 0 && json.has("data")) {
                            JsonObject data = json.getAsJsonObject("data");

                            if (data.has("udi") && !data.get("udi").isJsonNull()) {
                                String udi = data.get("udi").getAsString();
                                // Only a non-empty udi that differs from the cached one overwrites
                                // it.
                                if (!udi.isEmpty() && !Objects.equals(DeviceInfo.getUniqueDeviceId(), udi)) {
                                    DeviceInfo.setUniqueDeviceId(udi);
                                    LogHolder.logger.info(TAG, "缓存更新udi，udi=" + udi);
                                }
                            }

                            String qid = data.has("qid") && !data.get("qid").isJsonNull()
                                    ? data.get("qid").getAsString() : "";
                            // Logged before setQid, so the stat carries the old stored qid next to
                            // the server's qid.
                            StatReporter.report("hxq", "ss", buildParams(DeviceInfo.getChannelQid(), qid, ""));

                            // Cleared first so that setQid with source 1 sets qidChanged from this
                            // response alone.
                            setQidChanged(false);

                            String requestQid = data.has("request_qid") && !data.get("request_qid").isJsonNull()
                                    ? data.get("request_qid").getAsString() : "";
                            setQid(qid, requestQid, 1);

                            // syncParams carries the server's qid, possibly empty, rather than the
                            // stored channel qid, plus the current UDI.
                            setSyncParams(new HashMap<>());
                            getSyncParams().put("qid", qid);
                            getSyncParams().put("udi", DeviceInfo.getUniqueDeviceId());

                            // The pending callback is not cleared, so each later successful device
                            // report calls it again.
                            if (getSyncCallback() != null) {
                                getSyncCallback().onResult(isQidChanged(), getSyncParams());
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    StatReporter.report("hxq", "sf", buildParams("-2", e.getMessage(), ""));
                }
            }

            @Override
            public void onFailure(@NotNull ApiCall<String> call, @NotNull Throwable t) {
                StatReporter.report("hxq", "sf", buildParams("-1", t.getMessage(), ""));
            }
        };

        // Likewise, postEncodedPath is used only when privacy is allowed and appSecret is non-empty.
        ApiCall<String> request = config.privacyAllowed && !TextUtils.isEmpty(config.extraInfo.appSecret)
                ? deviceApi.postEncodedPath(config.extraInfo.appSecret, new JSONObject(params))
                : deviceApi.saveDeviceV3(getApiPath(), new JSONObject(params));
        request.enqueue(responseHandler);
    }

    private static String formatDate(long timestamp) {
        // A new SimpleDateFormat per call avoids sharing that non-thread-safe class across
        // callbacks; the default locale and time zone apply.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        return sdf.format(new Date(timestamp));
    }

    /**
     * Returns false with no active id, true when anchors are disabled, and false on every other
     * path, even after requests are queued. The first parameter is passed on as buildDeviceParams'
     * includeIds.
     */
    private static boolean syncWithServer(boolean isLowBat, boolean isFirst, int newAnchor) {
        if (TextUtils.isEmpty(getActiveId())) {
            return false;
        }
        if (!AnchorStore.isEnabled(appContext)) {
            return true;
        }

        // A first call (from updateAnchor) always enters; other callers enter only while SyncState
        // reports pending.
        if (isFirst || SyncState.isPending(appContext)) {

            // Non-first calls always send the device report; first calls send it only if privacy
            // is allowed and a sync is pending.
            if (!isFirst || (config.privacyAllowed && SyncState.isPending(appContext))) {
                reportDeviceInfo();
            }

            if (!config.privacyAllowed) {
                StatReporter.reportRequest(getPullType(),
                        AnchorStore.getAnchor(appContext), newAnchor, !isFirst);

                Map<String, String> params = buildDeviceParams(isLowBat, true);
                // anchor is the stored high-water mark and current_anchor the latest value;
                // is_change is 0 for updateAnchor and 1 otherwise.
                params.put("anchor", String.valueOf(AnchorStore.getAnchor(appContext)));
                params.put("current_anchor", String.valueOf(AnchorStore.getCurrentAnchor(appContext)));
                params.put("is_change", isFirst ? "0" : "1");

                reportApi.reportAppStart(config.userId, new JSONObject(params))
                        .enqueue(new Callback<String>() {
                            @Override
                            public void onResponse(@NotNull ApiCall<String> call,
                                                   @NotNull ApiResponse<String> response) {
                                try {
                                    // A null or non-object body ends in the catch, which clears
                                    // inProgress and reports -2.
                                    JsonObject json = JsonParser.parseString(response.body()).getAsJsonObject();
                                    int code = json.has("code") ? json.get("code").getAsInt() : -1;
                                    String msg = json.has("msg") && !json.get("msg").isJsonNull()
                                            ? json.get("msg").getAsString() : "";

                                    // Any parsed response schedules app-state retries and reports
                                    // the server code, whatever it is; only non-first syncs set
                                    // inProgress.
                                    if (!isFirst) {
                                        SyncState.inProgress = true;
                                    }

                                    scheduleRetries(new long[]{1000L, 2000L, 3000L, 10000L, 30000L, 60000L, 120000L});

                                    StatReporter.reportError(code, msg);
                                } catch (Exception e) {
                                    SyncState.inProgress = false;
                                    e.printStackTrace();
                                    StatReporter.reportError(-2, e.getMessage());
                                }
                            }

                            @Override
                            public void onFailure(@NotNull ApiCall<String> call, @NotNull Throwable t) {
                                SyncState.inProgress = false;
                                t.printStackTrace();
                                StatReporter.reportError(-3, t.getMessage());
                            }
                        });
            }
        }
        return false;
    }

    /**
     * The stored anchor only grows: with 5 stored, 3 keeps 5 and sets current to 3, while 8 stores
     * 8. A first-style sync with identifiers follows.
     */
    public static void updateAnchor(int anchor) {
        if (anchor > AnchorStore.getAnchor(appContext)) {
            AnchorStore.setAnchor(appContext, anchor);
        }
        AnchorStore.setCurrentAnchor(appContext, anchor);
        syncWithServer(true, true, anchor);
    }

    public static List buildParams(String status, String message, String extra) {
        return buildParamsWithPid(status, message, extra);
    }

    public static void scheduleRetries(long[] delays) {
        postRetries(delays);
    }

    public static List<String> asList(String... values) {
        return Arrays.asList(values);
    }

    /**
     * Falls back to -1 if the pid lookup throws.
     */
    public static int getPid() {
        try {
            return android.os.Process.myPid();
        } catch (Exception e) {
            e.printStackTrace();
            return -1;
        }
    }

    /**
     * Builds [status, message, extra, pid]; the message is cut to its first 50 characters, so a
     * 70-character one keeps characters 0–49, and a null or empty one becomes "".
     */
    private static List<String> buildParamsWithPid(String status, String errorMsg, String extra) {
        List<String> params = new ArrayList<>();
        params.add(status);

        if (!TextUtils.isEmpty(errorMsg)) {
            if (errorMsg.length() > 50) {
                params.add(errorMsg.substring(0, 50));
            } else {
                params.add(errorMsg);
            }
        } else {
            params.add("");
        }

        params.add(extra);
        params.add(getPid() + "");
        return params;
    }

    /**
     * Same truncation as buildParamsWithPid, but ends with two caller fields instead of the pid.
     */
    private static List<String> buildBaseParams(String status, String errorMsg, String extra1, String extra2) {
        List<String> params = new ArrayList<>();
        params.add(status);

        if (!TextUtils.isEmpty(errorMsg)) {
            if (errorMsg.length() > 50) {
                params.add(errorMsg.substring(0, 50));
            } else {
                params.add(errorMsg);
            }
        } else {
            params.add("");
        }

        params.add(extra1);
        params.add(extra2);
        return params;
    }

    /**
     * Public alias for buildBaseParams, used for the udi stats with install time and session
     * token.
     */
    public static List buildStatusParams(String status, String errorMsg, String timestamp, String sessionToken) {
        return buildBaseParams(status, errorMsg, timestamp, sessionToken);
    }

    /**
     * Returns the map it stored; reportDeviceInfo fills it in place afterwards.
     */
    public static Map setSyncParams(Map map) {
        syncParams = map;
        return map;
    }

    public static Map getSyncParams() {
        return syncParams;
    }

    /**
     * Hands reportAppState to RetryScheduler with the given delays, but only when anchors are
     * enabled and privacy is not allowed; otherwise it does nothing.
     */
    private static void postRetries(long... delays) {
        if (AnchorStore.isEnabled(appContext) && !config.privacyAllowed) {
            RetryScheduler.schedule(() -> reportAppState(), delays);
        }
    }

    /**
     * Six-field version of the same layout: status, a message of at most 50 characters, then four
     * caller fields.
     */
    private static List<String> buildLogParams(String status, String errorMsg, String param1,
                                               String param2, String param3, String param4) {
        List<String> params = new ArrayList<>();
        params.add(status);

        if (!TextUtils.isEmpty(errorMsg)) {
            if (errorMsg.length() > 50) {
                params.add(errorMsg.substring(0, 50));
            } else {
                params.add(errorMsg);
            }
        } else {
            params.add("");
        }

        params.add(param1);
        params.add(param2);
        params.add(param3);
        params.add(param4);
        return params;
    }

    /**
     * Asks the server for app state and channel; it needs an active id, enabled anchors and
     * privacy not allowed, and the body holds identifiers only in debug mode, otherwise an empty
     * JSON object.
     */
    private static void reportAppState() {
        if (TextUtils.isEmpty(getActiveId())) {
            return;
        }

        if (AnchorStore.isEnabled(appContext) && !config.privacyAllowed) {
            JSONObject params = new JSONObject();

            if (config.debugMode) {
                Map<String, String> data = new HashMap<>();
                data.put("udi", DeviceInfo.getUniqueDeviceId());
                data.put("ware_id", DeviceInfo.getAndroidId());
                data.put("imei", DeviceInfo.getImei2());
                data.put("oaid", OaidHelper.getOaid(appContext));
                data.put("install_date", formatDate(queryInstallTime()));
                params = new JSONObject(data);
            }

            StatReporter.report("binf", "a", null);
            deviceApi.getBackhaulInfo(getApiPath(), params).enqueue(new Callback<String>() {
                @Override
                public void onResponse(@NotNull ApiCall<String> call, @NotNull ApiResponse<String> response) {
                    try {
                        String body = response.body();
                        // A null body is dropped with no stat sent.
                        if (body != null) {
                            JsonObject json = JsonParser.parseString(body).getAsJsonObject();
                            if (json.has("data")) {
                                JsonObject data = json.getAsJsonObject("data");

                                // state defaults to 1 when absent and is saved before the qid
                                // handling.
                                int state = data.has("state") ? data.get("state").getAsInt() : 1;
                                LogHolder.logger.debug(TAG, "调用startAppState返回值state---" + state);

                                AnchorStore.setAppState(appContext, state);

                                String qid = data.has("channel") && !data.get("channel").isJsonNull()
                                        ? data.get("channel").getAsString() : "";
                                String requestQid = data.has("request_qid") && !data.get("request_qid").isJsonNull()
                                        ? data.get("request_qid").getAsString() : "";
                                // Source 2: updateQid may store and report a new qid but leaves
                                // qidChanged alone.
                                setQid(qid, requestQid, 2);

                                // detect defaults to the string -1.0 and is always saved, even
                                // when the server leaves it out.
                                String detect = "-1.0";
                                if (data.has("detect") && !data.get("detect").isJsonNull()) {
                                    detect = data.get("detect").getAsString();
                                }
                                UserAgentStore.saveDetect(appContext, detect);

                                ArrayList<String> resultParams = new ArrayList<>();
                                resultParams.add(qid);
                                resultParams.add(String.valueOf(state));
                                resultParams.add(detect);
                                StatReporter.report("binf", "as", resultParams);
                            } else {
                                // Missing data is reported with the fixed code 0.
                                ArrayList<String> failParams = new ArrayList<>();
                                failParams.add("0");
                                failParams.add("respone is null");
                                StatReporter.report("binf", "af", failParams);
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        ArrayList<String> failParams = new ArrayList<>();
                        failParams.add("0");
                        failParams.add(e.getMessage());
                        StatReporter.report("binf", "af", failParams);
                    }
                }

                @Override
                public void onFailure(@NotNull ApiCall<String> call, @NotNull Throwable t) {
                    ArrayList<String> failParams = new ArrayList<>();
                    failParams.add("0");
                    failParams.add(t.getMessage());
                    StatReporter.report("binf", "af", failParams);
                }
            });
        }
    }

    public static long getInstallTime() {
        return queryInstallTime();
    }

    /**
     * Supplies the pull type, the timeout and the channel that getActiveId uses as the sync gate.
     */
    public interface ConfigProvider {
        int getPullType();

        long getTimeout();

        String getChannel();
    }

    /**
     * Receives a changed flag and a map with qid and udi keys.
     */
    public interface SyncCallback {
        @WorkerThread
        void onResult(boolean qidChanged, Map<String, String> params);
    }

    /**
     * Called after a server-assigned UDI has been stored.
     */
    public interface DoneCallback {
        @WorkerThread
        void onComplete();
    }

    /**
     * Must run before any other method, since they read appContext, config, idProvider and the API
     * clients set here.
     */
    public static void init(Context context, AppConfig appConfig, IdProvider idProvider) {
        appContext = context;
        config = appConfig;
        DeviceRepository.idProvider = idProvider;
        DeviceIdStore.initialize(context, appConfig.appSecret, appConfig.region);

        // deviceApi, created with appId, serves UDI, device-report and app-state requests;
        // reportApi, created with channel, serves the stay, register and app-start reports.
        deviceApi = NetworkApi.INSTANCE.getInstance().createApi(
                ApiService.class, appConfig.appId
        );

        reportApi = NetworkApi.INSTANCE.getInstance().createApi(
                ApiService.class, appConfig.channel
        );

        DeviceFlags.initialize(context);

        // With the gate on, a local UDI is derived before app-state queries are scheduled, so one
        // exists when those queries check for an active id.
        if (FeatureGate.isEnabled(context)) {
            initUdi();
            postRetries(0L, 5000L, 10000L, 30000L, 60000L);
        }


    }
}
