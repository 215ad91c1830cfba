/*
 * Runs the SDK's calls in the order a caller would, under Robolectric, against one local
 * StubServer, and prints what each returns. The server also acts as the JVM's HTTP proxy, so
 * requests to the app's fixed hosts reach it. Consent and an event report come first, then the
 * battery whitelist check and request on a live MainActivity. After that, DeviceRepository is set
 * up with the stub's address, registers the device and uploads device info. Each background step
 * is awaited through the server's recorded events and actions or a callback flag, before the next
 * step reads its result.
 */
package example;

import android.app.Activity;
import android.app.Application;

import com.bravavik.android.battery.BatteryOptimizeManager;
import com.bravavik.android.constants.BigDataReporter;
import com.bravavik.android.device.AppConfig;
import com.bravavik.android.device.DeviceInfo;
import com.bravavik.android.device.DeviceRepository;
import com.bravavik.android.dialog.PermissionDialogManager;
import com.bravavik.android.privacy.ConsentManager;
import com.ys.peaswalk.Waits;
import com.zm.sport_zy.activity.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;
import java.util.concurrent.atomic.AtomicBoolean;

import server.StubServer;

/**
 * README command 3: the SDK's calls as a caller makes them, against the stand-in server, printing
 * what came back. Not part of the test run (its name is not a test's).
 */
@RunWith(RobolectricTestRunner.class)
public class SdkExample {
    @Test
    public void run() throws Exception {
        StubServer server = StubServer.start(0).asProxy();
        Application app = RuntimeEnvironment.getApplication();
        ConsentManager.setConsent(true);

        BigDataReporter.reportEvent("qp", "example");
        System.out.println("getBatteryWhitelistStatus: " + BatteryOptimizeManager.INSTANCE.getBatteryWhitelistStatus());
        Activity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ShadowSystemClock.advanceBy(Duration.ofHours(3));
        BatteryOptimizeManager.INSTANCE.requestBatteryWhitelist(activity, 1, null, null);
        System.out.println("requestBatteryWhitelist: dialog \"" + PermissionDialogManager.getTitleView().getText() + "\"");

        // The stub stores each body posted to a path ending in /api/event, so this waits for an
        // event whose sub_en is "ca".
        Waits.until(() -> server.events.stream().anyMatch(e -> e.get("sub_en").getAsString().equals("ca")));

        // StubServer dispatches on path endings and "/action/", so any base path reaches the right
        // handler.
        String base = "http://127.0.0.1:" + server.port() + "/";
        AppConfig config = new AppConfig.ConfigBuilder(base, "qid0", base, "demo-app", "cn", "",
                false, false, new AppConfig.ExtraInfo()).build();
        DeviceRepository.init(app, config, () -> "example-id");
        System.out.println("DeviceRepository.init: udi " + DeviceInfo.getUniqueDeviceId());

        AtomicBoolean registered = new AtomicBoolean();
        DeviceRepository.registerDeviceDefault(() -> registered.set(true));
        // The registration callback only sets the flag, so the udi and qid below are read after it
        // has run.
        Waits.until(registered::get);
        System.out.println("registerDeviceDefault: udi " + DeviceInfo.getUniqueDeviceId() + ", qid " + DeviceInfo.getChannelQid());

        DeviceRepository.updateAnchor(3);
        DeviceRepository.uploadDeviceInfoNow();
        // StubServer records each post to a path containing "/action/" as "app/action body".
        Waits.until(() -> server.actions.size() == 2);
        server.actions.forEach(action -> System.out.println("device server got: " + action));

        // stop() shuts the HTTP server with no delay and clears the proxy properties only if they
        // still name this port.
        Thread.sleep(300);
        server.stop();
    }
}
