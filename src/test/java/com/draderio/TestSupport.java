package com.draderio;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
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

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.concurrent.CountDownLatch;
import java.util.function.BooleanSupplier;
import java.util.stream.Stream;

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

    /** Runs the main looper for a while, so that requests under way answer and their callbacks run. */
    public static void settle() {
        long end = System.currentTimeMillis() + 1500;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the action with no active network, as on a device that is offline. */
    public static void offline(Runnable action) {
        ConnectivityManager cm = (ConnectivityManager) context().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = cm.getActiveNetworkInfo();
        shadowOf(cm).setActiveNetworkInfo(null);
        try {
            action.run();
        } finally {
            shadowOf(cm).setActiveNetworkInfo(network);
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
        return json == null ? send(path, null, null)
                : send(path, "application/json; charset=utf-8", json.getBytes(StandardCharsets.UTF_8));
    }

    /** Posts a JSON object of the given key/value pairs, as the app's HttpPostTask does. */
    public static String post(String path, String... pairs) {
        JsonObject body = new JsonObject();
        for (int i = 0; i < pairs.length; i += 2) {
            body.addProperty(pairs[i], pairs[i + 1]);
        }
        return call(path, body.toString());
    }

    /**
     * Posts a multipart form as the app's MultipartRequest does: the text pairs, and when fileKey
     * is given a small image under that key and file name.
     */
    public static String upload(String path, String fileKey, String fileName, String... pairs) {
        String boundary = "test-" + System.nanoTime();
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        for (int i = 0; i < pairs.length; i += 2) {
            body.writeBytes(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + pairs[i]
                    + "\"\r\n\r\n" + pairs[i + 1] + "\r\n").getBytes(StandardCharsets.UTF_8));
        }
        if (fileKey != null) {
            body.writeBytes(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + fileKey
                    + "\"; filename=\"" + fileName + "\"\r\nContent-Type: image/jpeg\r\n\r\n")
                    .getBytes(StandardCharsets.UTF_8));
            body.writeBytes(AppUtils2.toJpegBytes(Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888)));
            body.writeBytes("\r\n".getBytes(StandardCharsets.UTF_8));
        }
        body.writeBytes(("--" + boundary + "--\r\n").getBytes(StandardCharsets.UTF_8));
        return send(path, "multipart/form-data; boundary=" + boundary, body.toByteArray());
    }

    private static String send(String path, String type, byte[] body) {
        startServer();
        try {
            HttpURLConnection c = (HttpURLConnection) new URL(ApiEndpoints.baseUrl + path).openConnection();
            if (body != null) {
                c.setRequestMethod("POST");
                c.setRequestProperty("Content-Type", type);
                c.setDoOutput(true);
                try (OutputStream out = c.getOutputStream()) {
                    out.write(body);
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
     * steps 1 to 7 done; a paid one then pays, with a validity ahead. Returns the member's id.
     */
    public static int newMember(String name, boolean paid) {
        int id = register(name, 7);
        if (paid) {
            pay(id, "2099-12-31");
        }
        return id;
    }

    /**
     * Signs up a new member and posts registration steps 2 to lastStep through the endpoints the
     * registration screens call, so a step after lastStep is missing. Returns the member's id.
     */
    public static int register(String name, int lastStep) {
        String tag = name.toLowerCase() + (++members) + System.nanoTime() % 100000;
        String mobile = String.valueOf(8000000000L + Math.abs(tag.hashCode() % 1000000000));
        String email = tag + "@test.example";
        String id = JsonParser.parseString(post("sign_up", "customerName", name, "emailId", email,
                "mobile", mobile, "contactNo", mobile, "mobile_1", mobile, "DOB", "1995-05-05", "TOB", "10:30",
                "state", "Goa", "country", "India", "city", "Panaji", "birthPlace", "Panaji",
                "password", "test1234", "genderType", "Female")).getAsJsonObject().get("id").getAsString();
        String[][] steps = {
                {"careerdetails", "qualification", "B.E.", "occupation", "Teacher", "employedInId", "Government",
                        "working_city", "Panaji", "annual_income", "3-6 Lakh", "NRI", "N"},
                {"socialdetails", "maritalStatus", "Never Married", "motherTongue", "Konkani", "gotra", "Atri",
                        "kuldevat", "Mangueshi", "rashi", "Tula", "ethnicity", "Hindu", "subCaste", "Saraswat",
                        "languagesknown", "Konkani"},
                {"otherdetails", "bloodGroup", "O+", "complexion", "Fair", "smoking", "No", "drinking", "No",
                        "foodhabits", "Vegetarian", "weight", "55", "height", "5.4"},
                {"familydetails", "fatherName", "Mohan", "fatherPhoneNo", "9100000001", "motherName", "Lata",
                        "motherPhoneNo", "9100000002"}};
        for (int step = 2; step <= Math.min(lastStep, 5); step++) {
            String[] fields = steps[step - 2];
            post(fields[0], Stream.concat(Stream.of("id", id, "emailId", email),
                    Arrays.stream(fields, 1, fields.length)).toArray(String[]::new));
        }
        if (lastStep >= 6) {
            upload("aboutdetails", "customerImageName", "profile_image_" + id + ".png",
                    "id", id, "emailId", email, "aboutMe", "Likes music.");
        }
        if (lastStep >= 7) {
            upload("moredetails", null, null, "id", id, "emailId", email,
                    "brideGroomExpectation", "Someone kind", "lookingFor", "Someone kind");
        }
        return Integer.parseInt(id);
    }

    /** Posts a payment as PaymentActivity does; the date is the validity (a past one expires the member). */
    public static void pay(int id, String date) {
        String order = String.valueOf(System.nanoTime());
        post("online_payment", "user_id", String.valueOf(id), "order_id", order, "payment_id", order,
                "payment_status", "Completed", "amount_paid", "1000", "emailId",
                AppUtils2.parseCustomer(call("user_details/" + id, null)).getEmailId(),
                "date", date);
    }

    /** Stores the member as the signed-in user, as Login does after a successful sign-in. */
    public static Profile signIn(int id) {
        Profile profile = AppUtils2.parseCustomer(call("user_details/" + id, null));
        AppUtils2.saveLoginDetails(context(), profile);
        return profile;
    }

    /**
     * Holds AsyncTask's queue, on which the app's requests run one after another, until the
     * returned latch is counted down: a request made meanwhile answers only after that.
     */
    public static CountDownLatch holdRequests() {
        CountDownLatch hold = new CountDownLatch(1);
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... nothing) {
                try {
                    hold.await();
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                }
                return null;
            }
        }.execute();
        return hold;
    }
}
