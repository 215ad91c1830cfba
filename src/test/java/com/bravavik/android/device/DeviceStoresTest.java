/*
 * Exercises the device-level stores through their static state, under Robolectric.
 * DeviceIdStore.init moves keys from the GLOBAL_SP preferences into DEVICE_SP. TokenStore reads
 * and writes the bearer token. AppOpsChecker and DeviceInfo read notification and overlay modes
 * from shadowed system services. The tests share the application's preferences and DeviceIdStore's
 * static fields, so reset clears the initialized flag before each test to let init run again.
 */
package com.bravavik.android.device;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AppOpsManager;
import android.app.Application;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Process;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** DeviceIdStore, TokenStore, AppOpsChecker and DeviceInfo as a caller of the SDK uses them. */
@RunWith(RobolectricTestRunner.class)
public class DeviceStoresTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * The preferences file that init migrates keys out of, and where TokenStore finds SAVE_TOKEN
     * when no token was saved through it.
     */
    private final SharedPreferences global = app.getSharedPreferences("GLOBAL_SP", Context.MODE_PRIVATE);

    @Before
    public void reset() {
        // Without this, init in a later test would be skipped as already done, keeping the earlier
        // test's channelId and skipping the migration.
        DeviceIdStore.initialized = false;
    }

    @Test
    public void deviceIdStoreMigratesOnceAndKeepsValues() {
        // Two keys are seeded in the global file; init must copy both and then remove them from
        // it.
        global.edit().putString(DeviceIdStore.KEY_UNIQUE_DEVICE_ID, "u1").putString(DeviceIdStore.KEY_APP_ID, "old").commit();
        DeviceIdStore.init(app, "qid1");
        assertSame(app, DeviceIdStore.appContext);
        assertEquals("qid1", DeviceIdStore.channelId);
        assertEquals("u1", DeviceIdStore.getValue(DeviceIdStore.KEY_UNIQUE_DEVICE_ID));
        assertEquals("old", DeviceIdStore.getValue(DeviceIdStore.KEY_APP_ID));
        assertFalse(global.contains(DeviceIdStore.KEY_UNIQUE_DEVICE_ID));

        // A second initialize after init leaves channelId at qid1, so only the first
        // initialization takes effect.
        DeviceIdStore.initialize(app, "qid2", "app2");
        assertEquals("qid1", DeviceIdStore.channelId);
        DeviceIdStore.putValue("k", "v");
        assertEquals("v", DeviceIdStore.getValue("k"));

        SharedPreferences device = app.getSharedPreferences("DEVICE_SP", Context.MODE_PRIVATE);
        // An empty value is not carried over, so DEVICE_SP gains no "x".
        global.edit().putString("x", "").commit();
        DeviceIdStore.migrateKey("x", global, device);
        assertFalse(device.contains("x"));
    }

    @Test
    public void tokenStore() {
        DeviceIdStore.init(app, "");
        // With no token anywhere the header is empty rather than a bare "Bearer ".
        assertEquals("", TokenStore.getAuthHeader());
        global.edit().putString("SAVE_TOKEN", "g1").commit();
        // A token stored without prefix in the global file gains "Bearer " in the header, while
        // getRawToken returns it as stored.
        assertEquals("Bearer g1", TokenStore.getAuthHeader());
        assertEquals("g1", TokenStore.getRawToken());

        // A token saved already prefixed comes back unchanged from getAuthHeader and stripped by
        // getRawToken; one saved without the prefix comes back unchanged from getRawToken.
        TokenStore.saveToken("Bearer abc");
        TokenStore.saveTokenExpTime(1234L);
        assertEquals("Bearer abc", TokenStore.getAuthHeader());
        assertEquals("abc", TokenStore.getRawToken());
        TokenStore.saveToken("abcdefgh");
        assertEquals("abcdefgh", TokenStore.getRawToken());
        assertEquals(1234L, TokenStore.getTokenExpTime());
    }

    @Test
    public void appOpsFollowTheModes() {
        AppOpsManager appOps = (AppOpsManager) app.getSystemService(Context.APP_OPS_SERVICE);
        // Modes are set for this process's uid and the app's package, the pair the checker
        // queries.
        shadowOf(appOps).setMode(AppOpsChecker.OP_POST_NOTIFICATION, Process.myUid(), app.getPackageName(), AppOpsManager.MODE_ALLOWED);
        shadowOf(appOps).setMode(AppOpsChecker.OP_SYSTEM_ALERT_WINDOW, Process.myUid(), app.getPackageName(), AppOpsManager.MODE_IGNORED);
        assertTrue(AppOpsChecker.canPostNotifications(app));
        assertFalse(AppOpsChecker.canDrawOverlays(app));

        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // Notifications are on by default here, and the post-notification op is allowed above.
        assertTrue(DeviceInfo.isNotificationEnabled(app));
        // One channel of IMPORTANCE_NONE under this id is enough to report notifications off;
        // deleting it restores the earlier state for the next case.
        nm.createNotificationChannel(new NotificationChannel("stepChannelId", "steps", NotificationManager.IMPORTANCE_NONE));
        assertFalse(DeviceInfo.isNotificationEnabled(app));
        nm.deleteNotificationChannel("stepChannelId");
        // The app-level switch and the app op are each turned off alone, and either one makes the
        // result false.
        shadowOf(nm).setNotificationsEnabled(false);
        assertFalse(DeviceInfo.isNotificationEnabled(app));
        shadowOf(nm).setNotificationsEnabled(true);
        shadowOf(appOps).setMode(AppOpsChecker.OP_POST_NOTIFICATION, Process.myUid(), app.getPackageName(), AppOpsManager.MODE_IGNORED);
        assertFalse(DeviceInfo.isNotificationEnabled(app));
    }
}
