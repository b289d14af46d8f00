/*
 * Robolectric tests for the information screens reached from the drawer: success stories, about,
 * privacy policy, contact and subscription. They also cover the gateway key page in the Test
 * activity, plus HttpGetTask and the app's update check against local sockets. Each test signs a
 * seed member in, opens Home_Screen as Login would, opens a fragment through TestSupport and waits
 * until its view exists. Assertions read views, recorded dialogs, toasts and started intents.
 * Network behaviour is driven with loopback sockets and the https proxy properties, which are
 * cleared in finally.
 */
package com.draderio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Paint;
import android.net.Uri;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.draderio.Activities.Home_Screen;
import com.draderio.Activities.Test;
import com.google.android.material.tabs.TabLayout;

import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.CountDownLatch;

import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import app.fragments.AboutGsbFragment;
import app.fragments.ContactFragment;
import app.fragments.PrivacyPolicyFragment;
import app.fragments.ProfileFilterFragment;
import app.fragments.SubscriptionFragment;
import app.fragments.SuccessStoriesFragment;
import app.net.HttpGetTask;

/**
 * Test methods are annotated with the fully qualified org.junit.Test because the simple name Test
 * is taken by the imported app activity.
 */
@RunWith(RobolectricTestRunner.class)
public class InfoScreensTest {
    @BeforeClass
    public static void server() {
        TestSupport.startServer();
    }

    /** Signs the seed member in and opens the home screen as Login does. */
    private static Home_Screen home(int id, boolean subscription) {
        TestSupport.signIn(id);
        Intent intent = new Intent(TestSupport.context(), Home_Screen.class);
        if (subscription) {
            // The extra is added only when asked for, so the ordinary case starts with no
            // subscription flag at all.
            intent.putExtra("subscription", true);
        }
        return Robolectric.buildActivity(Home_Screen.class, intent).setup().get();
    }

    /** Picks a drawer item as a tap on it does and waits for its fragment. */
    private static <T extends Fragment> T open(Home_Screen home, int item, Class<T> type) {
        TestSupport.open(home, item);
        // The wait needs both the right fragment type and a created view, since the fragment can
        // be current before onCreateView has run.
        TestSupport.waitFor(() -> type.isInstance(TestSupport.current(home)) && TestSupport.current(home).getView() != null);
        return type.cast(TestSupport.current(home));
    }

    /**
     * Walks the view tree depth first and collects the text of every TextView, including
     * subclasses such as buttons. Other leaf views are skipped. The same list is returned so a
     * call can both fill and hand it on.
     */
    private static List<String> texts(View view, List<String> out) {
        if (view instanceof TextView) {
            out.add(((TextView) view).getText().toString());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts(((ViewGroup) view).getChildAt(i), out);
            }
        }
        return out;
    }

    @org.junit.Test
    public void successStoriesShowEachStoryInThePager() {
        Home_Screen home = home(1, false);
        View root = open(home, R.id.nav_success, SuccessStoriesFragment.class).getView();
        ViewPager pager = root.findViewById(R.id.pager);
        // The adapter is set only once the stories arrive, so it is polled for before anything is
        // counted.
        TestSupport.waitFor(() -> pager.getAdapter() != null);
        // The seed holds two stories, so the adapter, the tabs and the pager's children must all
        // number two.
        assertEquals(2, pager.getAdapter().getCount());
        assertEquals(2, ((TabLayout) root.findViewById(R.id.tab_layout)).getTabCount());
        assertEquals(View.GONE, root.findViewById(R.id.noRecords).getVisibility());
        assertEquals(View.GONE, root.findViewById(R.id.progressBar_Loading).getVisibility());
        List<String> shown = new ArrayList<>();
        // With just two pages, both are attached as pager children, so each page's image and texts
        // can be checked directly.
        assertEquals(2, pager.getChildCount());
        for (int i = 0; i < pager.getChildCount(); i++) {
            assertNotNull(((ImageView) pager.getChildAt(i).findViewById(R.id.successStoryDetailsImageView)).getDrawable());
            texts(pager.getChildAt(i), shown);
        }
        // The collected list is the failure message, so a failed match shows every text found on
        // the pages.
        assertTrue(shown.toString(), shown.contains("Sandeep Kini & Anjali Kini"));
        assertTrue(shown.contains("Met here in 2019 and married the next spring."));
        assertTrue(shown.contains("Our families connected through this service."));
    }

    @org.junit.Test
    public void aboutPrivacyAndContactPagesShow() {
        Home_Screen home = home(1, false);
        TextView about = open(home, R.id.nav_about, AboutGsbFragment.class).getView().findViewById(R.id.aboutUs);
        assertTrue(about.getText().toString().startsWith("This app is a matchmaking service"));
        // The toolbar title must change along with the fragment.
        assertTrue(((TextView) home.findViewById(R.id.nav_title)).getText().toString().startsWith("About"));

        TextView policy = open(home, R.id.nav_privacy_policy, PrivacyPolicyFragment.class).getView().findViewById(R.id.aboutUs);
        // The string resource holds HTML, so the view must show the parsed text: paragraphs become
        // line breaks and no raw p tag remains.
        assertEquals(Html.fromHtml(home.getString(R.string.privacyPolicy)).toString(), policy.getText().toString());
        assertTrue(policy.getText().toString().contains("Privacy Policy\n"));
        assertFalse(policy.getText().toString().contains("<p>"));

        View contact = open(home, R.id.nav_contact, ContactFragment.class).getView();
        TextView title = contact.findViewById(R.id.title);
        // Masking the paint flags with UNDERLINE_TEXT_FLAG shows that the contact title is drawn
        // underlined.
        assertTrue((title.getPaintFlags() & Paint.UNDERLINE_TEXT_FLAG) != 0);
        // performClick returns true only when a click listener is set, and this click must start a
        // dial intent for the shown number.
        assertTrue(contact.findViewById(R.id.callTextView).performClick());
        Intent dial = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals(Uri.parse("tel:5550100100"), dial.getData());
    }

    @org.junit.Test
    public void subscribeShowsTheBankDetailsMessage() {
        // Member 2 with the subscription extra opens straight on the subscription fragment.
        Home_Screen home = home(2, true);
        TestSupport.waitFor(() -> TestSupport.current(home) instanceof SubscriptionFragment);
        assertTrue(TestSupport.current(home).getView().findViewById(R.id.subscribe).performClick());
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals(home.getString(R.string.bankDetailsMessage1),
                ((TextView) dialog.findViewById(R.id.title)).getText().toString());
        // The bank details dialog's button only dismisses it, so no activity is started
        // afterwards.
        assertTrue(dialog.findViewById(R.id.update).performClick());
        assertFalse(dialog.isShowing());
        assertNull(shadowOf(home).getNextStartedActivity());
    }

    @org.junit.Test
    public void updateCheckEndsQuietlyWithoutHoldingUpTheFilterScreen() throws IOException {
        // The store page is asked through a local proxy that takes the connection and never
        // answers, so the store request hangs until the proxy goes away (no outside host is asked).
        ServerSocket store = new ServerSocket(0, 5, InetAddress.getLoopbackAddress());
        // HttpsURLConnection reads these system properties, so https requests go to the local
        // socket instead of the store.
        System.setProperty("https.proxyHost", "127.0.0.1");
        System.setProperty("https.proxyPort", String.valueOf(store.getLocalPort()));
        try {
            Home_Screen home = home(1, false);
            assertTrue(TestSupport.current(home) instanceof ProfileFilterFragment);
            View root = TestSupport.current(home).getView();
            // The screen's own requests (validity, then both option lists) finish meanwhile.
            TestSupport.waitFor(() -> root.findViewById(R.id.linearLayout).getVisibility() == View.VISIBLE
                    && root.findViewById(R.id.progressBar_Loading).getVisibility() == View.GONE);
            // Each option list hides the spinner on its own, so both are awaited by opening them.
            for (int id : new int[] {R.id.maritalStatusSpinner, R.id.motherTongueSpinner}) {
                // Each pass clicks the field, dismisses the dialog it opened, and succeeds only
                // once its list has rows, so the click repeats until that list has loaded.
                TestSupport.waitFor(() -> {
                    assertTrue(root.findViewById(id).performClick());
                    Dialog options = ShadowDialog.getLatestDialog();
                    options.dismiss();
                    return ((RecyclerView) options.findViewById(R.id.recyclerView)).getAdapter().getItemCount() > 0;
                });
            }
            // The store request reached the proxy and is still waiting for its answer.
            store.setSoTimeout(10000);
            // Accepting and closing the queued connection ends the store request with no answer.
            store.accept().close();
            int shown = ShadowDialog.getShownDialogs().size();
            store.close();
            // The deadline is fixed once, so the poll runs for about one second of wall time while
            // any late update dialog could appear.
            long end = System.currentTimeMillis() + 1000;
            TestSupport.waitFor(() -> System.currentTimeMillis() > end);
            assertEquals("no update dialog", shown, ShadowDialog.getShownDialogs().size());
        } finally {
            // Closing an already closed ServerSocket does nothing, and clearing the properties
            // keeps later tests from being sent through the closed proxy.
            store.close();
            System.clearProperty("https.proxyHost");
            System.clearProperty("https.proxyPort");
        }
    }

    @org.junit.Test
    public void gatewayKeyPageLoadsTheKeyUrlAndToastsALoadError() {
        Test test = Robolectric.buildActivity(Test.class).setup().get();
        // The activity's WebView is taken as the first child of the content frame.
        WebView web = (WebView) ((ViewGroup) test.findViewById(android.R.id.content)).getChildAt(0);
        // The expected URL is built from the payments.host system property.
        String url = System.getProperty("payments.host") + "/merchant/GetRSA.php";
        assertEquals(url, shadowOf(web).getLastLoadedUrl());
        // A minimal request that only reports the URL and that it is for the main frame, as
        // onReceivedError receives it.
        WebResourceRequest request = new WebResourceRequest() {
            public Uri getUrl() { return Uri.parse(url); }
            public boolean isForMainFrame() { return true; }
            public boolean isRedirect() { return false; }
            public boolean hasGesture() { return false; }
            public String getMethod() { return "GET"; }
            public Map<String, String> getRequestHeaders() { return Map.of(); }
        };
        WebResourceError error = new WebResourceError() {
            // -2 is WebViewClient.ERROR_HOST_LOOKUP, paired with its usual description text.
            public int getErrorCode() { return -2; }
            public CharSequence getDescription() { return "net::ERR_NAME_NOT_RESOLVED"; }
        };
        // The client is called directly because Robolectric's WebView loads nothing and never
        // reports an error by itself.
        shadowOf(web).getWebViewClient().onReceivedError(web, request, error);
        assertEquals("net::ERR_NAME_NOT_RESOLVED", ShadowToast.getTextOfLatestToast());
    }

    @org.junit.Test
    public void getCutOffInTheBodyGivesNoResult() throws Exception {
        try (ServerSocket server = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            new Thread(() -> {
                try (Socket socket = server.accept()) {
                    // Reads up to 8192 bytes of the request without parsing it, only so the reply
                    // follows the request.
                    socket.getInputStream().read(new byte[8192]);
                    // The header announces a chunk of 0x100 = 256 bytes but only 11 body bytes
                    // follow before the socket closes, so the body is cut short.
                    socket.getOutputStream().write("HTTP/1.1 200 OK\r\nTransfer-Encoding: chunked\r\n\r\n100\r\n{\"data\":[\n{".getBytes());
                } catch (IOException e) {
                    throw new IllegalStateException(e);
                }
            }).start();
            // The task must finish within 15 seconds and give null rather than partial data.
            assertNull(new HttpGetTask().execute("http://127.0.0.1:" + server.getLocalPort() + "/").get(15, TimeUnit.SECONDS));
        }
    }

    @org.junit.Test
    public void leavingSuccessStoriesBeforeTheyArriveIsQuiet() {
        Home_Screen home = home(1, false);
        // The latch is counted down only after the fragment has been left, so the stories answer
        // arrives after the screen is gone.
        CountDownLatch hold = TestSupport.holdRequests();
        open(home, R.id.nav_success, SuccessStoriesFragment.class);
        home.getSupportFragmentManager().popBackStack();
        TestSupport.waitFor(() -> TestSupport.current(home) instanceof ProfileFilterFragment);
        hold.countDown();
        // There is no assertion: the test passes if the late answer raises nothing.
        TestSupport.settle();
    }
}
