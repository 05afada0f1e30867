/*
 * Checks the splash screen's delay on Robolectric's paused main looper. The clock is moved by hand
 * to 100 ms short of the mark, where nothing may have started yet. Then it is moved over the mark,
 * where the splash must have asked for ServerListActivity_ and be finishing.
 */
package com.lorvilio.dguard_android;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.os.Looper;

import com.lorvilio.dguard_android.activitys.SplashScreen;
import com.lorvilio.dguard_android.activitys.server.ServerListActivity_;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class SplashScreenTest {

    @Test
    public void splashOpensTheServerListAfterThreeSeconds() {
        SplashScreen splash = Robolectric.buildActivity(SplashScreen.class).setup().get();
        Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2900));
        // peekNextStartedActivity leaves the intent queued, so getNextStartedActivity below still
        // finds it; 2900 ms here plus 100 ms there make the 3000 ms.
        assertEquals(null, Shadows.shadowOf(splash).peekNextStartedActivity());

        Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        Intent next = Shadows.shadowOf(splash).getNextStartedActivity();
        assertEquals(ServerListActivity_.class.getName(), next.getComponent().getClassName());
        assertEquals(true, splash.isFinishing());
    }
}
