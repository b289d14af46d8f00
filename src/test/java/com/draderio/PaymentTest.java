/*
 * Robolectric tests of the checkout flow, from BillingShippingActivity through WebViewActivity to
 * PaymentActivity. The web engine's part is played by hand: the PostingWebView shadow keeps the
 * order form that WebViewActivity posts, the test sends that form to the gateway itself, and it
 * passes the redirect target to the activity's WebViewClient, which then starts PaymentActivity.
 * Each test signs in through TestSupport first, because billing builds the order from the stored
 * login. The paid case points the "payments.host" system property at a local gateway that always
 * reports success, and restores the property in a finally block.
 */
package com.draderio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import app.fragments.ProfileFilterFragment;
import app.model.Profile;

import com.draderio.Activities.Home_Screen;
import com.draderio.payment_gateway.BillingShippingActivity;
import com.draderio.payment_gateway.PaymentActivity;
import com.draderio.payment_gateway.WebViewActivity;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.time.LocalDate;
import java.util.Map;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import stubs.MatchmakingServer;
import stubs.PaymentGateway;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = PaymentTest.PostingWebView.class)
public class PaymentTest {
    /**
     * Runs once before any test, since every flow here reaches the stub server through
     * TestSupport.
     */
    @BeforeClass
    public static void server() {
        TestSupport.startServer();
    }

    /** A gateway that takes the payment, as only a test may make it. */
    static class PayingGateway extends PaymentGateway {
        /**
         * Every order comes back as "Success", so the flow records the payment. The unpaid test
         * leaves "payments.host" unchanged and gets "Aborted" back instead.
         */
        @Override
        protected String orderStatus(Map<String, String> order) {
            return "Success";
        }
    }

    /** Keeps what WebViewActivity posts, which the web engine would load. */
    @Implements(WebView.class)
    public static class PostingWebView extends ShadowWebView {
        /**
         * Holds the target of the latest postUrl call. It stays null until WebViewActivity posts,
         * and a second post overwrites it.
         */
        String url;
        byte[] postData;

        /**
         * Replaces WebView.postUrl so that nothing is loaded. The call only records the URL and
         * body for payThroughGateway to replay.
         */
        @Implementation
        protected void postUrl(String url, byte[] postData) {
            this.url = url;
            this.postData = postData;
        }
    }

    /**
     * Starts BillingShippingActivity from the stored login and plays the web engine's part for
     * WebViewActivity: sends the order it posts to the gateway, hands the page the gateway sends it
     * on to over to the activity's WebView client. Returns the PaymentActivity intent that follows.
     */
    private static Intent payThroughGateway() throws IOException {
        // setup() runs create, start and resume. By the end of that, billing has already started
        // WebViewActivity from the signed-in profile.
        BillingShippingActivity billing = Robolectric.buildActivity(BillingShippingActivity.class).setup().get();
        Intent web = shadowOf(billing).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), web.getComponent().getClassName());
        WebViewActivity webActivity = Robolectric.buildActivity(WebViewActivity.class, web).setup().get();
        WebView webView = webActivity.findViewById(R.id.webview);

        // Shadow.extract returns the PostingWebView that the class-level @Config installs, which
        // holds what WebViewActivity posted during its setup.
        PostingWebView posted = Shadow.extract(webView);
        HttpURLConnection c = (HttpURLConnection) new URL(posted.url).openConnection();
        // Redirects are turned off so that the 302 and its Location header can be read, instead of
        // being followed to the next page.
        c.setInstanceFollowRedirects(false);
        c.setRequestMethod("POST");
        c.setDoOutput(true);
        try (OutputStream out = c.getOutputStream()) {
            out.write(posted.postData);
        }
        assertEquals(302, c.getResponseCode());
        // The Location URL is the page the WebView would finish loading. Handing it to
        // onPageFinished makes the client start PaymentActivity.
        shadowOf(webView).getWebViewClient().onPageFinished(webView, c.getHeaderField("Location"));

        Intent payment = shadowOf(webActivity).getNextStartedActivity();
        assertEquals(PaymentActivity.class.getName(), payment.getComponent().getClassName());
        // The order id that billing sent as "order_id" must come back on PaymentActivity as
        // "orderId".
        assertEquals(web.getStringExtra("order_id"), payment.getStringExtra("orderId"));
        return payment;
    }

    /**
     * Skips billing and the gateway: PaymentActivity is built with the given status, order id "42"
     * and profile, so each status branch can be tested on its own.
     */
    private static PaymentActivity paymentWith(String status, Profile profile) {
        Intent intent = new Intent(TestSupport.context(), PaymentActivity.class)
                .putExtra("transStatus", status).putExtra("orderId", "42").putExtra("profile", profile);
        return Robolectric.buildActivity(PaymentActivity.class, intent).setup().get();
    }

    /**
     * Casts to TextView, so the id must name a TextView or one of its subclasses.
     */
    private static String text(android.app.Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void unpaidOrderIsCancelledAndOffersRetryOrCancel() throws IOException {
        Profile member = TestSupport.signIn(3);
        Intent result = payThroughGateway();
        // The default gateway leaves the order unpaid and reports "Aborted".
        assertEquals("Aborted", result.getStringExtra("transStatus"));

        PaymentActivity payment = Robolectric.buildActivity(PaymentActivity.class, result).setup().get();
        assertEquals("Transaction Cancelled.", text(payment, R.id.textView1));
        // The failure dialog is shown during setup(), so it is the latest dialog.
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("Looks like you cancelled the transaction!",
                ((TextView) dialog.findViewById(R.id.failureMsg)).getText().toString());

        dialog.findViewById(R.id.retry).performClick();
        Intent retry = shadowOf(payment).getNextStartedActivity();
        assertEquals(BillingShippingActivity.class.getName(), retry.getComponent().getClassName());
        // Retry hands the member on as the profile extra, and the order is filled from it again.
        BillingShippingActivity again = Robolectric.buildActivity(BillingShippingActivity.class, retry).setup().get();
        // The billing screen started again sends its next WebViewActivity intent with the member's
        // email as "billing_email", which shows the profile was passed on.
        assertEquals(member.getEmailId(), shadowOf(again).getNextStartedActivity().getStringExtra("billing_email"));

        // The same dialog is still usable after Retry, so Cancel can be checked on it. Cancel
        // leads to Home_Screen.
        dialog.findViewById(R.id.cancel).performClick();
        assertEquals(Home_Screen.class.getName(), shadowOf(payment).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void declinedAndUnknownStatusesShowTheFailureDialog() {
        Profile member = TestSupport.signIn(3);
        // "Failure" maps to the declined title and its own failure message.
        PaymentActivity declined = paymentWith("Failure", member);
        assertEquals("Transaction Declined!", text(declined, R.id.textView1));
        assertEquals("Your payment didn't go through.",
                ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.failureMsg)).getText().toString());

        // Any other status, such as "Pending", gets the "Status Not Known!" title and still offers
        // Retry back to billing.
        PaymentActivity unknown = paymentWith("Pending", member);
        assertEquals("Status Not Known!", text(unknown, R.id.textView1));
        ShadowDialog.getLatestDialog().findViewById(R.id.retry).performClick();
        assertEquals(BillingShippingActivity.class.getName(),
                shadowOf(unknown).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void paidOrderIsRecordedAndExtendsTheMembership() throws IOException {
        int id = TestSupport.newMember("Payer", false);
        TestSupport.signIn(id);
        // The expected validity is twelve months from today. It is computed before the flow runs
        // so that the activity's date and this one match.
        String expected = LocalDate.now().plusMonths(12).toString();
        MatchmakingServer gateway = MatchmakingServer.start(0, new PayingGateway());
        // The previous host is saved so the finally block can restore it. Later tests then talk to
        // the default gateway again.
        String host = System.getProperty("payments.host");
        Intent result;
        try {
            System.setProperty("payments.host", gateway.host());
            result = payThroughGateway();
        } finally {
            System.setProperty("payments.host", host);
            gateway.stop();
        }
        assertEquals("Success", result.getStringExtra("transStatus"));

        PaymentActivity payment = Robolectric.buildActivity(PaymentActivity.class, result).setup().get();
        assertEquals("Transaction Successfull.", text(payment, R.id.textView1));
        // Recording the payment happens asynchronously, so the plan dialog appears only after the
        // server replies.
        TestSupport.waitFor(() -> ShadowDialog.getLatestDialog() != null);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals(expected, ((TextView) dialog.findViewById(R.id.planDate)).getText().toString());

        // The server record must show the payment step done, the paid flag set and the new
        // validity date.
        JsonObject server = JsonParser.parseString(TestSupport.call("user_details/" + id, null))
                .getAsJsonObject().getAsJsonArray("data").get(0).getAsJsonObject();
        assertEquals("done", server.get("step8").getAsString());
        assertEquals("Y", server.get("paidProfile").getAsString());
        assertEquals(expected, server.get("validity").getAsString());
        // The stored login in shared preferences is updated too, so the app uses the new
        // membership without fetching it again.
        JsonObject stored = JsonParser.parseString(TestSupport.context().getSharedPreferences("Gsb_Soirika_Pai", 0)
                .getString("login_details", "")).getAsJsonObject();
        assertEquals(expected, stored.get("validity").getAsString());
        assertEquals("Y", stored.get("isPaidProfile").getAsString());
        assertEquals("done", stored.get("step8").getAsString());

        // Proceed goes to Home_Screen, whose first fragment must be the profile filter.
        dialog.findViewById(R.id.proceed).performClick();
        Intent home = shadowOf(payment).getNextStartedActivity();
        assertEquals(Home_Screen.class.getName(), home.getComponent().getClassName());
        Home_Screen screen = Robolectric.buildActivity(Home_Screen.class, home).setup().get();
        TestSupport.waitFor(() -> TestSupport.current(screen) != null);
        Fragment first = TestSupport.current(screen);
        assertEquals(ProfileFilterFragment.class, first.getClass());
    }

    @Test
    public void serverErrorOnRecordingShowsSomethingWrong() {
        Profile unknown = TestSupport.signIn(3);
        // The profile is pointed at a pk that the server is expected not to have, so recording the
        // payment fails.
        unknown.setPk(999999);
        paymentWith("Success", unknown);
        TestSupport.waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals(TestSupport.context().getString(R.string.somethingWrong), ShadowToast.getTextOfLatestToast());
        // On that failure only the "something wrong" toast appears, and no plan dialog is shown.
        assertNull(ShadowDialog.getLatestDialog());
    }
}
