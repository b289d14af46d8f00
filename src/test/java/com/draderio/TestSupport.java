package com.draderio;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import app.model.Profile;
import app.net.ApiEndpoints;
import app.net.AppUtils2;

import com.draderio.Activities.Home_Screen;
import com.google.android.material.navigation.NavigationView;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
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

    /** The fragment that an activity's fragment_container shows now. */
    public static Fragment current(FragmentActivity activity) {
        return activity.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
    }

    /** Signs the member in and starts Home_Screen, as the launch does with a stored login. */
    public static Home_Screen home(int id) {
        signIn(id);
        return Robolectric.buildActivity(Home_Screen.class).setup().get();
    }

    /** Picks a drawer item as NavigationView hands a tap on; returns the fragment it shows. */
    public static Fragment open(Home_Screen home, int item) {
        ((NavigationView) home.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(item, 0);
        shadowOf(Looper.getMainLooper()).idle();
        return current(home);
    }

    /** Stores the given login JSON as Login does. */
    public static void storeLogin(String json) {
        context().getSharedPreferences("Gsb_Soirika_Pai", Context.MODE_PRIVATE).edit()
                .putString("login_details", json).commit();
    }

    /** Sends a JSON body (or a GET when json is null) straight to the stand-in; returns the answer. */
    public static String call(String path, String json) {
        startServer();
        try {
            HttpURLConnection c = (HttpURLConnection) new URL(ApiEndpoints.baseUrl + path).openConnection();
            if (json != null) {
                c.setRequestMethod("POST");
                c.setDoOutput(true);
                try (OutputStream out = c.getOutputStream()) {
                    out.write(json.getBytes(StandardCharsets.UTF_8));
                }
            }
            try (InputStream in = c.getResponseCode() < 400 ? c.getInputStream() : c.getErrorStream()) {
                return new String(in.readAllBytes(), StandardCharsets.UTF_8);
            }
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    private static int members;

    /**
     * Signs up a new member of its own (so tests that change a member don't touch another's) with
     * steps 1 to 7 done; paid ones get step8 and a validity ahead. Returns the member's id.
     */
    public static int newMember(String name, boolean paid) {
        String tag = name.toLowerCase() + (++members) + System.nanoTime() % 100000;
        String mobile = String.valueOf(8000000000L + Math.abs(tag.hashCode() % 1000000000));
        JsonObject body = new JsonObject();
        String[][] fields = {{"customerName", name}, {"emailId", tag + "@test.example"}, {"mobile", mobile},
                {"contactNo", mobile}, {"mobile_1", mobile}, {"DOB", "1995-05-05"}, {"TOB", "10:30"},
                {"state", "Goa"}, {"country", "India"}, {"city", "Panaji"}, {"birthPlace", "Panaji"},
                {"password", "test1234"}, {"genderType", "Female"}};
        for (String[] field : fields) {
            body.addProperty(field[0], field[1]);
        }
        int id = JsonParser.parseString(call("sign_up", body.toString())).getAsJsonObject().get("id").getAsInt();
        for (int step = 2; step <= (paid ? 8 : 7); step++) {
            set(id, "step" + step, "done");
        }
        if (paid) {
            set(id, "paidProfile", "Y");
            set(id, "validity", "2099-12-31");
        }
        return id;
    }

    /** Sets one field of a member through the stand-in's settings endpoint. */
    public static void set(int id, String field, String value) {
        call("isb_v_s_ia", "{\"type\":\"" + field + "\",\"id\":\"" + id + "\",\"u_value\":\"" + value + "\"}");
    }

    /** Stores the member as the signed-in user, as Login does after a successful sign-in. */
    public static Profile signIn(int id) {
        Profile profile = AppUtils2.parseCustomer(call("user_details/" + id, null));
        AppUtils2.saveLoginDetails(context(), profile);
        return profile;
    }
}
