/*
 * Starts the app as the manifest declares it. The test checks the Application's type, resolves the
 * package's launch intent to MainActivity, and starts it through create, start and resume. It then
 * walks the visible views under frame_layout, prints each button and text line, and asserts that
 * three known entries are shown. One StubServer serves the whole class, from BeforeClass to
 * AfterClass.
 */
package com.ys.peaswalk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.zm.common.BaseApplication;
import com.zm.sport_zy.activity.MainActivity;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;

import server.StubServer;

/**
 * The app's start: the Application named in the manifest, then the launcher activity with the
 * home screen. README command 2 runs this and reads what it prints.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest {
    /**
     * Static, so the server outlives each test object and is shared by every test in the class.
     */
    private static StubServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        server = StubServer.start(0).asProxy();
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    @Test
    public void launcherShowsHomeScreen() {
        assertTrue(RuntimeEnvironment.getApplication() instanceof BaseApplication);
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        // The manifest's launcher entry must resolve to MainActivity.
        assertEquals(MainActivity.class.getName(), launch.getComponent().getClassName());
        // try-with-resources closes the controller, taking the activity through destroy when the
        // block ends.
        try (ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, launch).setup()) {
            List<String> shown = new ArrayList<>();
            collect(controller.get().findViewById(R.id.frame_layout), shown);
            System.out.println("Home screen:");
            shown.forEach(line -> System.out.println("  " + line));
            assertTrue(shown.contains("button: 网络测速"));
            assertTrue(shown.contains("button: 安全检测"));
            assertTrue(shown.contains("text: 你有WiFi焦虑症吗？"));
        }
    }

    /**
     * Depth-first walk of the tree. An invisible view is skipped together with its whole subtree.
     * Button is tested before TextView because Button extends TextView; reversing the checks would
     * record buttons as text. Views of any other kind that are not groups add nothing.
     */
    private static void collect(View view, List<String> out) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof Button) {
            out.add("button: " + ((Button) view).getText());
        } else if (view instanceof TextView) {
            out.add("text: " + ((TextView) view).getText());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }
}
