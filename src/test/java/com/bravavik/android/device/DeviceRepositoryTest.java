/*
 * Robolectric tests that call DeviceRepository's static entry points against a StubServer. They
 * check what the repository stores, what the server records in devices, actions and events, and
 * what the sync callbacks receive. setUp clears the static flags and callbacks the repository and
 * its stores keep. Dispatcher.delayMs drops from 3000 to 100 ms, so retries, and the UDI loop's
 * last turn, happen within a single test.
 */
package com.bravavik.android.device;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Looper;

import com.bravavik.android.privacy.ConsentManager;
import com.bravavik.android.store.AnchorStore;
import com.bravavik.android.store.DeviceFlags;
import com.bravavik.android.util.Dispatcher;
import com.bravavik.android.util.SyncState;
import com.google.gson.JsonObject;
import com.ys.peaswalk.Waits;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.net.ServerSocket;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import server.StubServer;

/** DeviceRepository's jobs, as a caller makes them, against the device server's stand-in. */
@RunWith(RobolectricTestRunner.class)
public class DeviceRepositoryTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final List<String> results = new ArrayList<>();
    private StubServer server;

    @Before
    public void setUp() throws Exception {
        server = StubServer.start(0).asProxy();
        server.signKey = "k1";
        ConsentManager.setConsent(true);
        DeviceIdStore.initialized = false;
        SyncState.inProgress = false;
        // With 100 ms per Dispatcher attempt, register() needs to wait only five of these.
        Dispatcher.delayMs = 100;
        DeviceRepository.setQidChanged(false);
        DeviceRepository.setSyncCallback(null);
        DeviceRepository.requestSync(null);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private AppConfig config(String base, boolean privacyAllowed) {
        AppConfig config = new AppConfig.ConfigBuilder(base, "qid0", base, "app1", "cn", "",
                privacyAllowed, true, new AppConfig.ExtraInfo()).build();
        // Matches the server's key from setUp; a server with another key makes registration fail
        // with an "af" event of 1003, as registerTriesAgainAfterFailures shows.
        config.signKey = "k1";
        return config;
    }

    private void init(boolean privacyAllowed) {
        // The lambda's "tt" is what registration sends as tt_id1.
        DeviceRepository.init(app, config("http://127.0.0.1:" + server.port() + "/", privacyAllowed), () -> "tt");
    }

    private long events(String en, String subEn, String first) {
        return server.events.stream().filter(e -> e.get("en").getAsString().equals(en)
                && e.get("sub_en").getAsString().equals(subEn)
                && (first == null || e.getAsJsonArray("params").get(0).getAsString().equals(first))).count();
    }

    /** Registers and lets the UDI loop take its last, blocked, turn within this test. */
    private String register() throws InterruptedException {
        AtomicInteger done = new AtomicInteger();
        DeviceRepository.registerDeviceDefault(done::incrementAndGet);
        Waits.until(() -> done.get() == 1);
        // With delayMs at 100 this is 500 ms, five times the wait before the next posted attempt
        // runs.
        Thread.sleep(5 * Dispatcher.delayMs);
        return DeviceInfo.getUniqueDeviceId();
    }

    private SharedPreferences prefs(String name) {
        return app.getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    private DeviceRepository.ConfigProvider provider() {
        return new DeviceRepository.ConfigProvider() {
            public int getPullType() { return 2; }
            public long getTimeout() { return 1000; }
            public String getChannel() { return "ch"; }
        };
    }

    @Test
    public void initMakesTheUdiAndSchedulesTheAppState() {
        // appState 0 in the server's answer is stored through AnchorStore, which then reports
        // anchors off.
        server.appState = 0;
        init(false);
        assertEquals(app, DeviceIdStore.appContext);
        assertTrue(DeviceInfo.getUniqueDeviceId().matches("[0-9a-f]{32}"));
        Waits.until(() -> events("binf", "as", "") == 1);
        assertFalse(AnchorStore.isEnabled(app));

        ConsentManager.setConsent(false);
        DeviceIdStore.initialized = false;
        // commit() finishes the clear before init reads the file; with consent withdrawn, init
        // leaves no id.
        prefs("DEVICE_SP").edit().clear().commit();
        init(false);
        assertEquals("", DeviceInfo.getUniqueDeviceId());
    }

    @Test
    public void registerStoresTheAnswerAndStops() throws Exception {
        init(false);
        String udi = register();
        JsonObject device = server.devices.get(udi);
        // The server keys devices by UDI; the registration carries the token from init's lambda.
        assertEquals("tt", device.getAsJsonObject("registration").get("tt_id1").getAsString());
        assertEquals("q1", DeviceInfo.getChannelQid());
        // The server's answer gives qid q1 and channel c1, which land in DeviceInfo and
        // USER_AGENT_SP.
        assertEquals("c1", prefs("USER_AGENT_SP").getString("channel", ""));
        // A success sets the flag that blocks later UDI requests, which ends the Dispatcher loop.
        assertTrue(DeviceFlags.isRequestBlocked(app));
        Waits.until(() -> events("u", "a", null) == 1 && events("u", "as", "0") == 1);
    }

    @Test
    public void registerTriesAgainAfterFailures() throws Exception {
        int port;
        // Opening and closing a socket on port 0 yields a port with nothing listening, so the
        // first attempts fail to connect and report -4.
        try (ServerSocket free = new ServerSocket(0)) {
            port = free.getLocalPort();
        }
        DeviceRepository.init(app, config("http://127.0.0.1:" + port + "/", false), () -> "tt");
        AtomicInteger done = new AtomicInteger();
        DeviceRepository.registerDevice(done::incrementAndGet, false);
        Waits.until(() -> events("u", "af", "-4") >= 1);

        // A server started on that same port lets the ongoing retries reach it without a new
        // config.
        StubServer device = StubServer.start(port);
        try {
            device.signKey = "other";
            Waits.until(() -> events("u", "af", "1003") >= 1);
            assertEquals(0, done.get());
            device.signKey = "k1";
            Waits.until(() -> done.get() == 1);
            Thread.sleep(5 * Dispatcher.delayMs);
            assertTrue(device.devices.containsKey(DeviceInfo.getUniqueDeviceId()));
        } finally {
            device.stop();
        }
    }

    @Test
    public void anchorsAndReportsFollowThePrivacyRules() throws Exception {
        init(false);
        String udi = register();
        // After 5 then 3, anchor keeps 5 while current_anchor takes 3; the two updates give two
        // actions, the first a start_app carrying anchor 5.
        DeviceRepository.updateAnchor(5);
        DeviceRepository.updateAnchor(3);
        assertEquals(5, AnchorStore.getAnchor(app));
        assertEquals(3, AnchorStore.getCurrentAnchor(app));
        Waits.until(() -> server.actions.size() == 2);
        assertTrue(server.actions.get(0).startsWith("app1/start_app "));
        assertTrue(server.actions.get(0).contains("\"anchor\":\"5\""));
        assertTrue(server.actions.get(1).contains("\"current_anchor\":\"3\""));
        // With privacy not allowed in the config, no device report reaches the server.
        assertFalse(server.devices.get(udi).has("report"));
        // The start report's answer schedules the backhaul retries on the main looper, whose
        // clock the wait moves on; their answers are stored.
        Waits.until(() -> {
            // Each pass moves the main looper 500 ms on, running the retries posted with delays,
            // until detect "1" is stored.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
            return "1".equals(prefs("USER_AGENT_SP").getString("detect", ""));
        });
        assertTrue(AnchorStore.isEnabled(app));

        // Re-initialising with privacy allowed, with the provider handed in later, sends the
        // device report with the UDI and sets SyncState.inProgress.
        init(true);
        DeviceRepository.setConfigProviderLater(provider());
        Waits.until(() -> server.devices.get(udi).has("report"));
        assertEquals(udi, server.devices.get(udi).getAsJsonObject("report").get("udi").getAsString());
        Waits.until(() -> SyncState.inProgress);
        server.devices.get(udi).remove("report");
        DeviceRepository.setConfigProvider(provider());
        assertEquals(2, server.actions.size());
    }

    @Test
    public void qidChangesReachTheCallbacks() throws Exception {
        init(true);
        String udi = register();
        DeviceRepository.setSyncCallback((changed, params) -> results.add("udi " + changed + " " + params.get("qid")));
        // Setting the callback calls it at once with the last result, here the one from
        // registration.
        assertEquals(Arrays.asList("udi true q1"), results);

        server.setQid(udi, "q9");
        DeviceRepository.requestSync((changed, params) -> results.add("sync " + changed + " " + params.get("qid")));
        DeviceRepository.setConfigProviderLater(provider());
        Waits.until(() -> results.size() == 3);
        // The server's new qid q9 reaches the set callback first, then the one passed to
        // requestSync.
        assertEquals(Arrays.asList("udi true q1", "udi true q9", "sync true q9"), results);
        assertEquals("q9", DeviceInfo.getChannelQid());

        DeviceRepository.requestSyncNow((changed, params) -> results.add("now " + changed + " " + params.get("udi")));
        // requestSyncNow answers before it returns, so no wait is needed; its params carry the
        // udi.
        assertEquals("now true " + udi, results.get(3));
    }

    @Test
    public void deviceInfoUploadsReachTheServer() {
        init(false);
        DeviceRepository.uploadDeviceInfo(false);
        DeviceRepository.uploadDeviceInfoNow();
        DeviceRepository.uploadDeviceInfoFull();
        Waits.until(() -> server.actions.size() == 3);
        List<String> actions = new ArrayList<>(server.actions);
        // The arrival order of the three uploads is not fixed, so the actions are sorted before
        // their kinds are checked: one register and two stay.
        actions.sort(null);
        assertTrue(actions.get(0).startsWith("app1/register "));
        assertTrue(actions.get(1).startsWith("app1/stay "));
        assertTrue(actions.get(2).startsWith("app1/stay "));
        assertTrue(server.actions.stream().allMatch(a -> a.contains("\"android_id\"")));
    }

    @Test
    public void qidChangeRuleAndItsSources() {
        DeviceIdStore.initialize(app, "", "");
        List<Boolean> told = new ArrayList<>();
        DeviceRepository.setSyncCallback((changed, params) -> told.add(changed));
        // Setting the callback may call it at once, so that entry is dropped.
        told.clear();
        // Expected results in order: empty and empty, then a and a, report no change; a with b
        // reports one; a with c under source 2 reports none; the same pair under source 0 reports
        // one; the channel qid ends as a.
        DeviceRepository.setQid("", "", 2);
        DeviceRepository.setQid("a", "a", 2);
        DeviceRepository.setQid("a", "b", 2);
        DeviceRepository.setQid("a", "c", 2);
        DeviceRepository.setQid("a", "c", 0);
        assertEquals(Arrays.asList(false, false, true, false, true), told);
        assertEquals("a", DeviceInfo.getChannelQid());

        // Under source 2 the changed flag stays false; under source 1 a new qid c sets it, and
        // repeating c clears it again.
        DeviceRepository.setQid("b", "", 2);
        assertFalse(DeviceRepository.isQidChanged());
        DeviceRepository.setQid("c", "", 1);
        assertTrue(DeviceRepository.isQidChanged());
        DeviceRepository.setQid("c", "", 1);
        assertFalse(DeviceRepository.isQidChanged());
    }

    @Test
    public void paramsBuildersCutTheMessageAt50() {
        String message = "m".repeat(80);
        List<?> params = DeviceRepository.buildParams("s", message, "x");
        // The 80-character message is cut to its first 50, and the pid is added as the fourth
        // param.
        assertEquals(Arrays.asList("s", "m".repeat(50), "x", String.valueOf(DeviceRepository.getPid())), params);
        assertEquals(Arrays.asList("s", "", "t", "tok"), DeviceRepository.buildStatusParams("s", null, "t", "tok"));
        assertEquals(Arrays.asList("s", "short", "t", "tok"), DeviceRepository.buildStatusParams("s", "short", "t", "tok"));
    }
}
