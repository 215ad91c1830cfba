/*
 * Opens NetTestActivity with a net_name extra, with a new StubServer for each test. The start
 * button runs ping, download and upload against that server. The test checks the figures and
 * units, and the switch to NetTestedFragment about 5 s after the click. The stop button must reset
 * the screen. The private bytesToSize and handler are reached by reflection to check units and
 * gauge angles, including under a comma-decimal locale. SafeTestActivity must show the name it
 * receives.
 */
package com.zm.sport_zy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;
import android.view.View;
import android.widget.TextView;

import com.ys.peaswalk.R;
import com.ys.peaswalk.Waits;
import com.zm.sport_zy.activity.NetTestActivity;
import com.zm.sport_zy.activity.SafeTestActivity;
import com.zm.sport_zy.fragment.NetTestFragment;
import com.zm.sport_zy.fragment.NetTestedFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.time.Duration;
import java.util.Locale;

import kotlin.Pair;
import server.StubServer;

/** The speed-test and safe-test screens, against the speed-test server's stand-in. */
@RunWith(RobolectricTestRunner.class)
public class SpeedTestTest {
    private StubServer server;
    private ActivityController<NetTestActivity> controller;
    private NetTestActivity activity;

    @Before
    public void open() throws Exception {
        // The server starts before the activity, so it is listening when the activity comes up.
        server = StubServer.start(0).asProxy();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), NetTestActivity.class).putExtra("net_name", "home-wifi");
        controller = Robolectric.buildActivity(NetTestActivity.class, intent).setup();
        activity = controller.get();
    }

    @After
    public void close() {
        controller.close();
        server.stop();
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * Fractional seconds become whole milliseconds, so 0.2 advances 200 ms.
     */
    private void seconds(double seconds) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis((long) (seconds * 1000)));
    }

    @Test
    public void speedTestMeasuresTheTransfersThenShowsTheResult() {
        assertEquals("home-wifi", text(R.id.tv_net_name));
        // The click's uptime is the reference for the result-screen timing below.
        long started = SystemClock.uptimeMillis();
        activity.findViewById(R.id.start_btn).performClick();
        // Running the click's posted work fills in the ping value and shows the stop button.
        shadowOf(Looper.getMainLooper()).idle();
        assertNotEquals("- -", text(R.id.text_ping_value));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.stop_btn).getVisibility());

        // The stand-in sends its download at about 6.4 MB/s: more than any placeholder (2 MB/s).
        Waits.until(() -> text(R.id.text_down_speed_unit).equals("下载速度(Mbps)")
                && Float.parseFloat(text(R.id.text_down_speed_value)) > 2
                && server.uploadedBytes == 5 * 1024 * 1024);
        // The summary figure repeats the download value.
        assertEquals(text(R.id.text_down_speed_value), text(R.id.text_net_value));
        // The upload is read at the download's pace, so its figure follows the transfer past the
        // placeholder (at most 1 MB) and the first 4 KiB chunk, up to the 5 MB sent.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("上传速度(Mbps)", text(R.id.text_up_speed_unit));
        float upload = Float.parseFloat(text(R.id.text_up_speed_value));
        // The upload figure must exceed 1 and be at most 5 Mbps.
        assertTrue(upload > 1 && upload <= 5);
        assertTrue(Double.parseDouble(text(R.id.text_ping_value)) >= 0);

        // Advancing the looper to 4900 ms after the click still shows NetTestFragment; 200 ms
        // later it shows NetTestedFragment, so the switch falls between 4.9 and 5.1 s.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(started + 4900 - SystemClock.uptimeMillis()));
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.frame_layout) instanceof NetTestFragment);
        seconds(0.2);
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.frame_layout) instanceof NetTestedFragment);
    }

    @Test
    public void stopResetsTheFigures() {
        activity.findViewById(R.id.start_btn).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The reset is checked without idling, so it happens within the click itself.
        activity.findViewById(R.id.stop_btn).performClick();
        assertEquals("- -", text(R.id.text_ping_value));
        assertEquals("- -", text(R.id.text_down_speed_value));
        assertEquals("- -", text(R.id.text_up_speed_value));
        assertEquals("", text(R.id.text_net_value));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.start_btn).getVisibility());
        // After 10 s nothing has restarted: the pointer rests at -40°, within 2°, and the
        // placeholders remain.
        seconds(10);
        assertEquals(-40f, activity.findViewById(R.id.speed_pointer).getRotation(), 2f);
        assertEquals("- -", text(R.id.text_down_speed_value));
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.frame_layout) instanceof NetTestFragment);
    }

    @Test
    public void gaugeAngleAndUnits() throws Exception {
        NetTestFragment fragment = (NetTestFragment) activity.getSupportFragmentManager().findFragmentById(R.id.frame_layout);
        // The method is private, so the test reaches it by name through reflection.
        Method bytesToSize = NetTestFragment.class.getDeclaredMethod("bytesToSize", double.class);
        bytesToSize.setAccessible(true);
        // 1572864 = 1.5 × 1048576 gives Mbps "1.5", and 2147483648 = 2 × 1024³ gives Gbps "2".
        assertEquals(new Pair<>("Bps", "0"), bytesToSize.invoke(fragment, 0.0));
        assertEquals(new Pair<>("Kbps", "1.5"), bytesToSize.invoke(fragment, 1600.0));
        assertEquals(new Pair<>("Mbps", "1.5"), bytesToSize.invoke(fragment, 1572864.0));
        assertEquals(new Pair<>("Gbps", "2"), bytesToSize.invoke(fragment, 2147483648.0));

        // Sets the private testing flag to true, then feeds what=1 messages holding a speed in
        // bytes per second straight to the fragment's handler.
        Field testing = NetTestFragment.class.getDeclaredField("testing");
        testing.setAccessible(true);
        testing.set(fragment, true);
        Field handlerField = NetTestFragment.class.getDeclaredField("handler");
        handlerField.setAccessible(true);
        Handler handler = (Handler) handlerField.get(fragment);
        View pointer = activity.findViewById(R.id.speed_pointer);
        // Each case pairs a speed with the pointer angle expected. For example, 1572864 B/s reads
        // 1.5 Mbps, and 1.5/50 × 260 − 40 = −32.2°.
        double[][] cases = {{25 * 1024, 90}, {1572864, 1.5 / 50 * 260 - 40}, {100 * 1024, 220}, {0, -40}};
        for (double[] c : cases) {
            handler.sendMessage(Message.obtain(handler, 1, c[0]));
            // Ten seconds lets the pointer finish moving before its angle is read, with a
            // tolerance of 2°.
            seconds(10);
            assertEquals(c[1], pointer.getRotation(), 2.0);
        }
        // Where the decimal separator is a comma, the figure reads "1,5" and the gauge still follows it.
        Locale locale = Locale.getDefault();
        // The old default locale is restored in finally, so a failure here cannot leave the German
        // locale in place for later tests.
        Locale.setDefault(Locale.GERMANY);
        try {
            handler.sendMessage(Message.obtain(handler, 1, 1572864.0));
            seconds(10);
        } finally {
            Locale.setDefault(locale);
        }
        // The text was set while the German locale was in effect, so it keeps the comma after the
        // locale is restored.
        assertEquals("1,5", text(R.id.text_down_speed_value));
        assertEquals(1.5 / 50 * 260 - 40, pointer.getRotation(), 2.0);
    }

    @Test
    public void safeTestShowsTheNetworkName() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SafeTestActivity.class).putExtra("net_name", "cafe");
        // try-with-resources closes the safe-test activity's controller at the end of the block.
        try (ActivityController<SafeTestActivity> safe = Robolectric.buildActivity(SafeTestActivity.class, intent).setup()) {
            assertEquals("cafe", ((TextView) safe.get().findViewById(R.id.tv_net_name)).getText().toString());
            // With net_name given, the activity stays open rather than finishing.
            assertFalse(safe.get().isFinishing());
        }
    }
}
