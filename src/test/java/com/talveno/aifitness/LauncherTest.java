/*
 * Starts the app as a TV under Robolectric, sets the server host through AppHost and opens the
 * launcher, then checks that MainEntry opens WelcomeActivity and finishes itself.
 */
package com.talveno.aifitness;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.brirerix.optimotion.tv.MyApplication;
import com.brirerix.optimotion.tv.index.activity.WelcomeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** The TV launcher starts MainEntry, and an ordinary launch goes on to WelcomeActivity. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = AppHost.TV)
public class LauncherTest {

    @Test
    public void launcherOpensWelcome() throws Exception {
        // Robolectric built the application class named in the manifest, so MyApplication's
        // startup has run before the launch.
        assertTrue(RuntimeEnvironment.getApplication() instanceof MyApplication);
        // This must come before launch(), so the host setting is in place when MainEntry starts.
        AppHost.pointAtServer();
        Activity entry = AppHost.launch();
        assertEquals(MainEntry.class, entry.getClass());
        // Waits for WelcomeActivity, with a bound of 2000 passed to AppHost.until.
        Activity welcome = AppHost.until(WelcomeActivity.class, 2000);
        // This is checked only after WelcomeActivity is up, because MainEntry finishes as part of
        // that handoff.
        assertTrue(entry.isFinishing());
        AppHost.snapshot(welcome, "launcher-welcome");
    }
}
