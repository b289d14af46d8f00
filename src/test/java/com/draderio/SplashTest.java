/*
 * Robolectric tests of where Splash_Activity leads: it first asks for permissions, then after a
 * timer opens Login when no login is stored, or Home_Screen when one is.
 */
package com.draderio;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.draderio.Activities.Home_Screen;
import com.draderio.Activities.Login;
import com.draderio.Activities.Splash_Activity;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SplashTest {
    @org.junit.BeforeClass
    public static void server() {
        TestSupport.startServer();
    }

    /**
     * This builds the splash and checks that the permission request is the only start before the
     * timer. It then moves the clock forward five seconds and returns the class of the activity
     * started next.
     */
    private String nextAfterTimer() {
        Splash_Activity splash = Robolectric.buildActivity(Splash_Activity.class).setup().get();
        // The missing storage and camera permissions are asked for first.
        assertEquals("android.content.pm.action.REQUEST_PERMISSIONS",
                shadowOf(splash).getNextStartedActivity().getAction());
        // getNextStartedActivity takes the intent off the queue, so null here means nothing else
        // has started yet.
        assertEquals(null, shadowOf(splash).getNextStartedActivity());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        Intent next = shadowOf(splash).getNextStartedActivity();
        return next.getComponent().getClassName();
    }

    @Test
    public void opensLoginWhenNothingIsStored() {
        assertEquals(Login.class.getName(), nextAfterTimer());
    }

    @Test
    public void opensHomeScreenWhenLoginIsStored() {
        // A login JSON holding only customerId is enough for the splash to pick Home_Screen.
        TestSupport.storeLogin("{\"customerId\":\"1\"}");
        assertEquals(Home_Screen.class.getName(), nextAfterTimer());
    }
}
