/*
 * Starts MainActivity fresh for each test and drives its home fragment through shadowed system
 * services. Network changes go straight to the registered ConnectivityManager callbacks, time
 * moves by idling the main looper, and clicks go through performClick. The tests check several
 * things: the speed readout follows the network type, the home view drops its loops and callback
 * when detached, and the posted notification carries the right content and intent. They also check
 * the article round trips, the test buttons' launches, and formatSpeed's units and rounding.
 */
package com.zm.sport_zy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.os.Looper;
import android.text.Editable;
import android.text.TextWatcher;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.bravavik.android.netinfo.DeviceInfo;
import com.ys.peaswalk.R;
import com.ys.peaswalk.Waits;
import com.zm.sport_zy.activity.MainActivity;
import com.zm.sport_zy.activity.NetTestActivity;
import com.zm.sport_zy.activity.SafeTestActivity;
import com.zm.sport_zy.fragment.HomeDetailFragment;
import com.zm.sport_zy.fragment.ZyRunFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowNetworkCapabilities;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import kotlin.Pair;

/** The home screen's jobs, each through the launcher activity. */
@RunWith(RobolectricTestRunner.class)
public class HomeScreenTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private ActivityController<MainActivity> controller;
    private MainActivity activity;

    @Before
    public void launch() throws Exception {
        // ARouter keeps the context of the first Application in this JVM; each test has its own.
        Field context = Class.forName("com.alibaba.android.arouter.launcher._ARouter").getDeclaredField("mContext");
        context.setAccessible(true);
        context.set(null, app);
        // setup runs create, start and resume, so the home fragment and its network callback exist
        // before each test.
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
    }

    @After
    public void close() {
        // Destroying the activity after each test keeps its loops and callback from running into
        // the next test.
        controller.close();
    }

    /**
     * Assumes the id names a TextView; any other view type throws a ClassCastException.
     */
    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * Builds capabilities with a single transport and hands them to every registered callback,
     * then runs the posted main-looper work so the UI update lands before the caller asserts.
     */
    private void network(int transport) {
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkCapabilities caps = ShadowNetworkCapabilities.newInstance();
        shadowOf(caps).addTransportType(transport);
        for (ConnectivityManager.NetworkCallback callback : shadowOf(cm).getNetworkCallbacks()) {
            callback.onCapabilitiesChanged(cm.getActiveNetwork(), caps);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Reports the active network lost to every registered callback, then runs the resulting
     * main-looper work.
     */
    private void noNetwork() {
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        for (ConnectivityManager.NetworkCallback callback : shadowOf(cm).getNetworkCallbacks()) {
            callback.onLost(cm.getActiveNetwork());
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Advances the main looper's clock, running each delayed message that falls due in that span,
     * so once-a-second loops tick that many times.
     */
    private void seconds(int seconds) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    @Test
    public void networkStateDrivesTheSpeedReadout() {
        List<String> units = Arrays.asList("Bps", "Kbps", "Mbps");
        // One second after Wi-Fi arrives, both figures are nonzero and the unit is one of the
        // three expected.
        network(NetworkCapabilities.TRANSPORT_WIFI);
        seconds(1);
        String download = text(R.id.tv_download_speed);
        assertNotEquals("0", download);
        assertTrue(units.contains(text(R.id.tv_download_unit)));
        assertNotEquals("0", text(R.id.tv_upload_speed));
        // Five seconds later the download figure is still nonzero, so the loop keeps running.
        seconds(5);
        assertNotEquals("0", text(R.id.tv_download_speed));

        // Losing the network zeroes both figures at once, with no wait for the next tick, and they
        // stay zero for 3 s, so the loops have stopped.
        noNetwork();
        assertEquals("0", text(R.id.tv_download_speed));
        assertEquals("0", text(R.id.tv_upload_speed));
        seconds(3);
        assertEquals("0", text(R.id.tv_download_speed));

        network(NetworkCapabilities.TRANSPORT_CELLULAR);
        seconds(1);
        assertNotEquals("0", text(R.id.tv_upload_speed));

        // A network that is neither Wi-Fi nor mobile is NONE, which counts as no network.
        network(NetworkCapabilities.TRANSPORT_ETHERNET);
        // The figure is zeroed right away and stays zero after three more seconds.
        assertEquals("0", text(R.id.tv_download_speed));
        seconds(3);
        assertEquals("0", text(R.id.tv_upload_speed));
    }

    @Test
    public void homeViewStopsItsLoopsAndListenerWithItsView() {
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        network(NetworkCapabilities.TRANSPORT_WIFI);
        // The fragment in frame_layout at this point is the home one that owns the readout.
        Fragment home = activity.getSupportFragmentManager().findFragmentById(R.id.frame_layout);
        TextView oldDownload = activity.findViewById(R.id.tv_download_speed);
        // Detaching destroys the fragment's view. The callback list must be empty, and the old
        // TextView must still read "0" after 3 s, so no loop writes to it.
        activity.getSupportFragmentManager().beginTransaction().detach(home).commitNow();
        assertTrue(shadowOf(cm).getNetworkCallbacks().isEmpty());
        seconds(3);
        assertEquals("0", oldDownload.getText().toString());

        activity.getSupportFragmentManager().beginTransaction().attach(home).commitNow();
        // Reattaching registers exactly one callback again, not one more per attach.
        assertEquals(1, shadowOf(cm).getNetworkCallbacks().size());
        network(NetworkCapabilities.TRANSPORT_WIFI);
        seconds(1);
        assertNotEquals("0", text(R.id.tv_download_speed));
    }

    @Test
    public void notificationOpensTheApp() throws Exception {
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // Reads the notification already posted under id 2023 during start-up.
        Notification notification = shadowOf(nm).getNotification(2023);
        assertEquals("wifi_channel", notification.getChannelId());
        assertEquals(app.getString(R.string.project_name), shadowOf(notification).getContentTitle().toString());
        assertEquals("您附近有新的可连wifi哦", shadowOf(notification).getContentText().toString());

        // Firing the content intent and idling must record MainActivity as the next activity
        // started.
        notification.contentIntent.send();
        shadowOf(Looper.getMainLooper()).idle();
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), started.getComponent().getClassName());
    }

    @Test
    public void articlesOpenTheirDetailAndBack() {
        // Each row pairs the view to click with the expected type, and the type indexes images and
        // titles; the second entry is a TextView, not an image.
        int[][] entries = {{R.id.iv_new1, 0}, {R.id.tv_new2, 1}, {R.id.iv_new3, 2}};
        int[] images = {R.drawable.iv_new_detail1, R.drawable.iv_new_detail2, R.drawable.iv_new_detail3};
        String[] titles = {"new_title1", "new_title2", "new_title3"};
        for (int[] entry : entries) {
            activity.findViewById(entry[0]).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            Fragment shown = activity.getSupportFragmentManager().findFragmentById(R.id.frame_layout);
            assertTrue(shown instanceof HomeDetailFragment);
            assertEquals(entry[1], ((HomeDetailFragment) shown).type);
            // getCreatedFromResId confirms that the top image was loaded from the expected
            // drawable resource.
            assertEquals(images[entry[1]], shadowOf(((android.widget.ImageView) activity.findViewById(R.id.iv_top))
                    .getDrawable()).getCreatedFromResId());
            String title = app.getString(app.getResources().getIdentifier(titles[entry[1]], "string", app.getPackageName()));
            // Full-width question marks are removed from the title before the containment check
            // against the detail text.
            assertTrue(text(R.id.tv_detail).contains(title.replace("？", "")));

            // Back must return to ZyRunFragment, so the next row starts from the home screen
            // again.
            activity.findViewById(R.id.iv_back).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.frame_layout) instanceof ZyRunFragment);
        }

        // The round trips kept the home view, and a network told again, or one of a new kind, is
        // still one pair of loops, so the download figure changes once a second.
        AtomicInteger updates = new AtomicInteger();
        ((TextView) activity.findViewById(R.id.tv_download_speed)).addTextChangedListener(new TextWatcher() {
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {
                updates.incrementAndGet();
            }

            public void afterTextChanged(Editable s) {
            }
        });
        // Three Wi-Fi reports and then a cellular one must still leave a single pair of loops.
        // Over 5500 ms the text then changes once per elapsed second, 5 times, and extra loops
        // would push the count higher.
        for (int i = 0; i < 3; i++) {
            network(NetworkCapabilities.TRANSPORT_WIFI);
        }
        network(NetworkCapabilities.TRANSPORT_CELLULAR);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(5500));
        assertEquals(5, updates.get());
    }

    @Test
    public void testButtonsOpenTheTestScreens() {
        activity.findViewById(R.id.net_test).performClick();
        // The launch may be recorded only after work off the main thread, so this polls while
        // running main-looper tasks.
        Waits.until(() -> shadowOf(app).peekNextStartedActivity() != null);
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(NetTestActivity.class.getName(), started.getComponent().getClassName());
        // The net_name extra carries the network name that the home screen passes on.
        assertEquals("sample-5G", started.getStringExtra("net_name"));

        activity.findViewById(R.id.safe_test).performClick();
        Waits.until(() -> shadowOf(app).peekNextStartedActivity() != null);
        started = shadowOf(app).getNextStartedActivity();
        assertEquals(SafeTestActivity.class.getName(), started.getComponent().getClassName());
        assertEquals("sample-5G", started.getStringExtra("net_name"));
    }

    @Test
    public void formatSpeedPicksTheUnitAndFloors() {
        // The value is divided by 1024 per unit step and floored to one decimal, and a trailing
        // ".0" is dropped. For example, 1600/1024 = 1.5625 gives 1.5, and 2097151/1048576 ≈
        // 1.99999 gives "1.9", not "2". 1073741824 = 1024³ gives Gbps "1". Values under 1024 stay
        // in Bps, as 0.5 and 1023 do.
        assertEquals(new Pair<>("Bps", "0"), DeviceInfo.INSTANCE.formatSpeed(0.0));
        assertEquals(new Pair<>("Bps", "0.5"), DeviceInfo.INSTANCE.formatSpeed(0.5));
        assertEquals(new Pair<>("Bps", "1023"), DeviceInfo.INSTANCE.formatSpeed(1023.0));
        assertEquals(new Pair<>("Kbps", "1.5"), DeviceInfo.INSTANCE.formatSpeed(1600.0));
        assertEquals(new Pair<>("Mbps", "1.9"), DeviceInfo.INSTANCE.formatSpeed(2097151.0));
        assertEquals(new Pair<>("Gbps", "1"), DeviceInfo.INSTANCE.formatSpeed(1073741824.0));
    }
}
