package com.draderio;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.util.function.BooleanSupplier;

import stubs.MatchmakingServer;

/** Starts the server stand-in once per test run and points the app at it; waits on the main looper. */
public final class TestSupport {
    private TestSupport() {
    }

    /** Starts the stand-in (once per run) and sets the host settings before ApiEndpoints loads. */
    public static synchronized void startServer() {
        if (System.getProperty("matchmaking.host") != null) {
            return;
        }
        try {
            MatchmakingServer server = MatchmakingServer.start(0);
            System.setProperty("matchmaking.host", server.host());
            System.setProperty("payments.host", server.host());
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Runs the main looper until the condition holds; background requests finish meanwhile. */
    public static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 15000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            assertTrue("timed out waiting", System.currentTimeMillis() < end);
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    public static Context context() {
        return RuntimeEnvironment.getApplication();
    }

    /** Stores the given login JSON as Login does. */
    public static void storeLogin(String json) {
        context().getSharedPreferences("Gsb_Soirika_Pai", Context.MODE_PRIVATE).edit()
                .putString("login_details", json).commit();
    }
}
