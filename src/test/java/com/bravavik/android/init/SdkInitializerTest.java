/*
 * Checks that init2 sets up the application and the reporter's fields once and ignores later
 * calls, and that isValid rejects empty, null and all-zero identifiers.
 */
package com.bravavik.android.init;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.bravavik.android.report.SdkReporter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The ad SDK's start. */
@RunWith(RobolectricTestRunner.class)
public class SdkInitializerTest {
    @Test
    public void init2SetsUpOnce() {
        Application app = RuntimeEnvironment.getApplication();
        // With the field cleared, getContext still returns the running application.
        SdkInitializer.application = null;
        assertSame(app, SdkInitializer.getContext());

        SdkInitializer.init2(app, "id1", 1, "ref1");
        // The second call's Application, id, status and referer must not replace the first call's
        // values asserted below.
        SdkInitializer.init2(new Application(), "id2", 2, "ref2");
        assertTrue(SdkInitializer.initialized);
        assertSame(app, SdkInitializer.getContext());
        assertSame(app, SdkReporter.application);
        assertEquals("id1", SdkReporter.appId);
        assertEquals(1, SdkReporter.networkStatus);
        assertEquals("ref1", SdkReporter.appReferer);
    }

    @Test
    public void oaidValidity() {
        assertFalse(SdkInitializer.isValid(""));
        assertFalse(SdkInitializer.isValid(null));
        // The all-zero form is invalid, while a single nonzero group makes the same layout valid.
        assertFalse(SdkInitializer.isValid("00000000-0000-0000-0000-000000000000"));
        assertTrue(SdkInitializer.isValid("1fe2a3b4-0000-0000-0000-000000000000"));
    }
}
