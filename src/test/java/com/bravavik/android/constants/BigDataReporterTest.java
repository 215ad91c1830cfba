/*
 * Robolectric tests that send events through BigDataReporter, EventReporter and StatReporter, then
 * read them back from the server's events list. Each event is a JSON object with en, sub_en and a
 * params array. received turns each one into a single string, so every call's slots can be
 * compared at once.
 */
package com.bravavik.android.constants;

import static org.junit.Assert.assertEquals;

import com.bravavik.android.manager.EventReporter;
import com.bravavik.android.stat.StatReporter;
import com.google.gson.JsonObject;
import com.ys.peaswalk.Waits;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;

import server.StubServer;

/** Events reach the report server's stand-in, named by the manifest, one request each. */
@RunWith(RobolectricTestRunner.class)
public class BigDataReporterTest {
    private StubServer server;

    @Before
    public void start() throws Exception {
        // Port 0 lets the server pick any free port.
        server = StubServer.start(0).asProxy();
    }

    @After
    public void stop() {
        server.stop();
    }

    /** The events received, as "en/sub_en [params]", in the order sent. */
    private List<String> received(int count) {
        // Waits for exactly count events; slotRules waits after each send, so the list order
        // follows the call order.
        Waits.until(() -> server.events.size() == count);
        return server.events.stream().map(e -> e.get("en").getAsString() + "/" + e.get("sub_en").getAsString()
                + " " + e.getAsJsonArray("params")).collect(Collectors.toList());
    }

    @Test
    public void anEventReachesTheServer() {
        BigDataReporter.reportEventWithParams("dd_p", "c", Arrays.asList("1", "2"));
        received(1);
        JsonObject event = server.events.get(0);
        assertEquals("dd_p", event.get("en").getAsString());
        assertEquals("c", event.get("sub_en").getAsString());
        assertEquals("[\"1\",\"2\"]", event.getAsJsonArray("params").toString());
    }

    @Test
    public void slotRules() {
        BigDataReporter.INSTANCE.reportYk("a", "b");
        received(1);
        BigDataReporter.INSTANCE.reportEventArray("x", "y", "1", "2", "3");
        received(2);
        BigDataReporter.reportEvent("qp", "s");
        received(3);
        BigDataReporter.INSTANCE.reportOnWithParams("o", Collections.singletonList("p"));
        received(4);
        BigDataReporter.INSTANCE.reportNrEvent("n", "p2", "p3");
        received(5);
        EventReporter.reportPackageEvent("boau", "cs", "1");
        received(6);
        StatReporter.report("binf", "a", null);
        // reportYk sends en "yk" and pads its one param with null to two; reportEvent gives two
        // null params; reportOnWithParams and reportNrEvent fix en as "on" and "nr"; the package
        // event pads to two; StatReporter sends a null list as an empty array.
        assertEquals(Arrays.asList(
                "yk/a [\"b\",null]",
                "x/y [\"1\",\"2\",\"3\"]",
                "qp/s [null,null]",
                "on/o [\"p\"]",
                "nr/n [\"p2\",\"p3\"]",
                "boau/cs [\"1\",null]",
                "binf/a []"), received(7));
    }
}
