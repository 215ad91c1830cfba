/*
 * Robolectric tests that call BatteryOptimizeManager with a resumed MainActivity. They set the
 * whitelist answer through the PowerManager shadow and check the dialog's texts, the system
 * request captured by the activity shadow, and the "boau" events the server records.
 * ShadowSystemClock moves the clock across the request interval, and ConsentManager switches
 * consent. The manager is one shared object, so state it keeps carries over between tests unless a
 * test resets it.
 */
package com.bravavik.android.battery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.os.PowerManager;
import android.os.SystemClock;
import android.provider.Settings;

import com.android.sdk.oun.infomation.InformationCenter;
import com.android.sdk.oun.utils.LauncherSP;
import com.bravavik.android.dialog.PermissionDialogManager;
import com.bravavik.android.manager.BHProController;
import com.bravavik.android.privacy.ConsentManager;
import com.magic.kd.BHPro;
import com.ys.peaswalk.Waits;
import com.zm.sport_zy.activity.MainActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;

import server.StubServer;

/** The battery whitelist, called with an Activity as a caller does. */
@RunWith(RobolectricTestRunner.class)
public class BatteryOptimizeManagerTest {
    private final BatteryOptimizeManager manager = BatteryOptimizeManager.INSTANCE;
    private StubServer server;
    private ActivityController<MainActivity> controller;
    private Activity activity;

    @Before
    public void setUp() throws Exception {
        // Port 0 lets the server pick any free port.
        server = StubServer.start(0).asProxy();
        ConsentManager.setConsent(true);
        // setup() takes the activity through create, start and resume, so the manager gets a live,
        // shown Activity.
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
    }

    @After
    public void tearDown() {
        controller.close();
        server.stop();
    }

    private void whitelisted(boolean ignoring) {
        PowerManager pm = (PowerManager) activity.getSystemService(Context.POWER_SERVICE);
        // The shadow fixes what isIgnoringBatteryOptimizations answers for this package; the tests
        // below show that a whitelisted app is never asked.
        shadowOf(pm).setIgnoringBatteryOptimizations(activity.getPackageName(), ignoring);
    }

    private long events(String action) {
        return server.events.stream().filter(e -> e.get("en").getAsString().equals("boau")
                && e.get("sub_en").getAsString().equals(action)).count();
    }

    private String text(android.widget.TextView view) {
        return view.getText().toString();
    }

    @Test
    public void requestShowsTheDialogAndTheSystemRequestOncePerInterval() throws Exception {
        ShadowActivity shadow = shadowOf(activity);
        whitelisted(false);
        manager.requestBatteryWhitelist(activity, 7, null, null);
        // getNextStartedActivityForResult removes what it returns, so each later check sees only
        // new requests; null here means the call made at the clock's start asked nothing.
        assertNull(shadow.getNextStartedActivityForResult());

        // Three hours on, the interval has passed; null title and content select the default texts
        // checked below.
        ShadowSystemClock.advanceBy(Duration.ofHours(3));
        manager.requestBatteryWhitelist(activity, 7, null, null);
        assertTrue(PermissionDialogManager.getDialog().isShowing());
        assertEquals("设备权限使用说明", text(PermissionDialogManager.getTitleView()));
        assertEquals("为了提升步数计数的及时和准确定，提升用户体验，需要您授权。", text(PermissionDialogManager.getContentView()));
        ShadowActivity.IntentForResult request = shadow.getNextStartedActivityForResult();
        assertEquals(7, request.requestCode);
        assertEquals(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS, request.intent.getAction());
        assertEquals("package:" + activity.getPackageName(), request.intent.getDataString());
        // The wait expects one "cs" and one "ca" event from the two calls so far.
        Waits.until(() -> events("cs") == 1 && events("ca") == 1);

        // A call 119 minutes after the last request is refused, and one at 121 minutes goes ahead,
        // so the interval lies between the two; the given title and content replace the defaults.
        ShadowSystemClock.advanceBy(Duration.ofMinutes(119));
        manager.requestBatteryWhitelist(activity, 8, "T", "C");
        assertNull(shadow.getNextStartedActivityForResult());
        ShadowSystemClock.advanceBy(Duration.ofMinutes(2));
        manager.requestBatteryWhitelist(activity, 8, "T", "C");
        assertEquals("T", text(PermissionDialogManager.getTitleView()));
        assertEquals("C", text(PermissionDialogManager.getContentView()));
        assertEquals(8, shadow.getNextStartedActivityForResult().requestCode);

        // A whitelisted app gets no request even after the interval, yet the "cs" count still
        // rises to 3 while "ca" stays at 2.
        whitelisted(true);
        ShadowSystemClock.advanceBy(Duration.ofHours(3));
        manager.requestBatteryWhitelist(activity, 9, null, null);
        assertNull(shadow.getNextStartedActivityForResult());
        Waits.until(() -> events("cs") == 3 && events("ca") == 2);

        // After a reboot the clock starts again below the saved time: the request goes ahead.
        whitelisted(false);
        LauncherSP.setLastPermissionRequestTime(SystemClock.elapsedRealtime() + Duration.ofHours(1).toMillis());
        manager.requestBatteryWhitelist(activity, 11, null, null);
        assertEquals(11, shadow.getNextStartedActivityForResult().requestCode);

        // Without consent no request is made, even after the interval and with the app not
        // whitelisted.
        ConsentManager.setConsent(false);
        whitelisted(false);
        ShadowSystemClock.advanceBy(Duration.ofHours(3));
        manager.requestBatteryWhitelist(activity, 10, null, null);
        assertNull(shadow.getNextStartedActivityForResult());
    }

    @Test
    public void dialogResultReportsTheChoice() {
        // Each test starts with fresh app data, so moving three hours ahead is enough for this
        // first request to go through.
        ShadowSystemClock.advanceBy(Duration.ofHours(3));
        whitelisted(false);
        manager.requestBatteryWhitelist(activity, 7, null, null);
        whitelisted(true);
        // The result is read from the whitelist as it stands now: whitelisted closes the dialog
        // and sends "agr", and not whitelisted sends "ref".
        manager.onPermissionDialogResult(activity);
        assertFalse(PermissionDialogManager.getDialog().isShowing());
        Waits.until(() -> events("agr") == 1);
        whitelisted(false);
        manager.onPermissionDialogResult(activity);
        Waits.until(() -> events("ref") == 1);
    }

    @Test
    public void statusReadsTheWhitelistWithoutAnEvent() throws Exception {
        whitelisted(true);
        assertEquals("1", manager.getBatteryWhitelistStatus());
        whitelisted(false);
        assertEquals("0", manager.getBatteryWhitelistStatus());
        // An absent event cannot be waited for, so a fixed 300 ms pause gives any stray event time
        // to arrive before the count of zero is checked.
        Thread.sleep(300);
        assertEquals(0, events("cs"));
    }

    @Test
    public void updateConfigSwitchesOnlyOnChange() {
        // -1 makes the first updateConfig count as a change, whatever state an earlier test left
        // in the shared manager.
        manager.lastEnableState = -1;
        InformationCenter.setCanBHPro(true);
        manager.updateConfig();
        assertTrue(BHPro.enabled);
        assertTrue(BHProController.isEnabled());

        // Setting BHPro.enabled by hand shows that updateConfig leaves it alone while the flag is
        // unchanged and overwrites it once the flag changes.
        BHPro.enabled = false;
        manager.updateConfig();
        assertFalse(BHPro.enabled);

        InformationCenter.setCanBHPro(false);
        BHPro.enabled = true;
        manager.updateConfig();
        assertFalse(BHPro.enabled);
        assertFalse(BHProController.isEnabled());

        // init hands BHPro the application, not the activity.
        manager.init();
        assertSame(RuntimeEnvironment.getApplication(), BHPro.context);
    }
}
