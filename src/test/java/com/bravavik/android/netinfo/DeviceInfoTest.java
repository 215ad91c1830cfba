/*
 * Checks the helpers of the DeviceInfo singleton: byte-size units and formatting, the millisecond
 * starts of the current day and month, the usage-stats app op read from the shadowed
 * AppOpsManager, and the subscriber id.
 */
package com.bravavik.android.netinfo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AppOpsManager;
import android.app.Application;
import android.content.Context;
import android.os.Process;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Calendar;

/** netinfo.DeviceInfo: sizes, day and month starts, usage-stats permission, subscriber id. */
@RunWith(RobolectricTestRunner.class)
public class DeviceInfoTest {
    private final DeviceInfo info = DeviceInfo.INSTANCE;

    @Test
    public void sizes() {
        // Units change at 1024 boundaries: 1023 is still B, 1024 is KB, 1048576 is MB.
        assertEquals("B", info.getSizeUnit(0));
        assertEquals("B", info.getSizeUnit(1023));
        assertEquals("KB", info.getSizeUnit(1024));
        assertEquals("MB", info.getSizeUnit(1048576));
        // Negative sizes format as "0"; 1536 is 1536/1024 = 1.5 KB; 1023 stays in bytes with the
        // default locale's grouping separator.
        assertEquals("0", info.formatSize(-5));
        assertEquals("1.5", info.formatSize(1536));
        assertEquals("1,023", info.formatSize(1023));
    }

    @Test
    public void dayAndMonthStarts() {
        Calendar day = Calendar.getInstance();
        day.setTimeInMillis(info.getDayStartMillis());
        // None of the three fields can be negative, so a zero sum means hour, minute and second
        // are all zero.
        assertEquals(0, day.get(Calendar.HOUR_OF_DAY) + day.get(Calendar.MINUTE) + day.get(Calendar.SECOND));
        assertEquals(Calendar.getInstance().get(Calendar.DAY_OF_YEAR), day.get(Calendar.DAY_OF_YEAR));
        Calendar month = Calendar.getInstance();
        month.setTimeInMillis(info.getMonthStartMillis());
        // The month start falls on day 1 at midnight of the current month.
        assertEquals(1, month.get(Calendar.DAY_OF_MONTH));
        assertEquals(0, month.get(Calendar.HOUR_OF_DAY) + month.get(Calendar.MINUTE) + month.get(Calendar.SECOND));
        assertEquals(Calendar.getInstance().get(Calendar.MONTH), month.get(Calendar.MONTH));
    }

    @Test
    public void usageStatsAndSubscriber() {
        Application app = RuntimeEnvironment.getApplication();
        AppOpsManager appOps = (AppOpsManager) app.getSystemService(Context.APP_OPS_SERVICE);
        // Allowed mode gives true and ignored mode gives false, so the result follows the op's
        // mode.
        shadowOf(appOps).setMode(AppOpsManager.OPSTR_GET_USAGE_STATS, Process.myUid(), app.getPackageName(), AppOpsManager.MODE_ALLOWED);
        assertTrue(info.hasUsageStatsPermission());
        shadowOf(appOps).setMode(AppOpsManager.OPSTR_GET_USAGE_STATS, Process.myUid(), app.getPackageName(), AppOpsManager.MODE_IGNORED);
        assertFalse(info.hasUsageStatsPermission());
        // No subscriber id is set up in this environment, so the call returns null.
        assertNull(info.getSubscriberId2(app));
    }
}
