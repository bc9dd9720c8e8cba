package com.talveno.aifitness;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * The README's start command: the backend stand-in up, the app's host setting pointed at it, the
 * launcher activity started, the app's own timers and chain left to run, and a PNG saved of each
 * screen it comes to (target/screens).
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = AppHost.TV)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        AppHost.pointAtServer();
        Activity screen = AppHost.launch();
        int n = 0;
        AppHost.snapshot(screen, String.format("%02d-%s", n++, screen.getClass().getSimpleName()));
        long idle = 0;
        long limit = Long.getLong("start.seconds", 120) * 1000;
        for (long t = 0; t < limit && idle < 30000; t += 500, idle += 500) {
            AppHost.run(500);
            Activity next;
            while ((next = AppHost.next()) != null) {
                screen = next;
                AppHost.run(1500);
                AppHost.snapshot(screen, String.format("%02d-%s", n++, screen.getClass().getSimpleName()));
                System.out.println("screen: " + screen.getClass().getName());
                idle = 0;
            }
        }
        AppHost.snapshot(screen, String.format("%02d-%s-last", n, screen.getClass().getSimpleName()));
    }
}
