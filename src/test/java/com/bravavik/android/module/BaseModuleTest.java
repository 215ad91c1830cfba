/*
 * Records, through a BaseModule subclass, the order in which BaseModule.start calls each module's
 * hooks. Every Recording appends to the same log, so one list shows how calls interleave across
 * modules. The second test checks that the application's onCreate starts push and the BHPro module
 * only once consent is given, then waits for the start event reported to the StubServer.
 */
package com.bravavik.android.module;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;

import android.app.Application;

import com.bravavik.android.privacy.ConsentManager;
import com.igexin.sdk.PushManager;
import com.magic.kd.BHPro;
import com.ys.peaswalk.Waits;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import server.StubServer;

/** The start-up modules: their order, and consent as their gate. */
@RunWith(RobolectricTestRunner.class)
public class BaseModuleTest {
    /**
     * JUnit makes a new test object for each test, so every test starts with an empty log.
     */
    private final List<String> log = new ArrayList<>();

    /**
     * Each hook appends its module name and hook name to the shared log.
     */
    private class Recording extends BaseModule {
        final String name;
        final int priority;
        final boolean enabled;

        Recording(String name, int priority, boolean enabled) {
            this.name = name;
            this.priority = priority;
            this.enabled = enabled;
        }

        @Override public int getPriority() { return priority; }
        @Override public boolean isEnabled() { return enabled; }
        @Override public void preInit() { log.add(name + " preInit"); }
        @Override public void init() { log.add(name + " init"); }
        @Override public void onStart() { log.add(name + " onStart"); }
        @Override public void updateConfig() { log.add(name + " updateConfig"); }
    }

    @Test
    public void enabledModulesStartByPriority() {
        // The list order is push (104), core (100), off (50, disabled).
        BaseModule.start(Arrays.asList(new Recording("push", 104, true), new Recording("core", 100, true),
                new Recording("off", 50, false)));
        // preInit runs for every module in list order, the disabled one included. Then each
        // enabled module runs init, onStart and updateConfig in ascending priority, finishing
        // before the next starts; "off" stops after preInit.
        assertEquals(Arrays.asList("push preInit", "core preInit", "off preInit",
                "core init", "core onStart", "core updateConfig",
                "push init", "push onStart", "push updateConfig"), log);
    }

    @Test
    public void appStartFollowsConsent() throws Exception {
        // Port 0 lets the system choose a free port.
        StubServer server = StubServer.start(0).asProxy();
        try {
            Application app = RuntimeEnvironment.getApplication();
            // This process started without consent: push and the battery module stayed off.
            assertNotSame(app, PushManager.getInstance().context);
            assertNotSame(app, BHPro.context);

            ConsentManager.setConsent(true);
            // onCreate is called again by hand after consent is set, so modules gated on consent
            // start now.
            app.onCreate();
            assertSame(app, PushManager.getInstance().context);
            assertSame(app, BHPro.context);
            // Polls for up to 10 s, running main-looper work meanwhile, until the server has
            // recorded the expected event.
            Waits.until(() -> server.events.stream().anyMatch(e -> e.get("en").getAsString().equals("boau")
                    && e.get("sub_en").getAsString().equals("cs")));
        } finally {
            // Stopped in finally, so a failed assertion does not leave the server running for
            // later tests.
            server.stop();
        }
    }
}
