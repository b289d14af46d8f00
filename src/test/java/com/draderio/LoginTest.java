/*
 * Robolectric tests for the launch screen, sign-in and forgot password, driven through the views
 * Login itself shows. Each test fills fields, clicks and waits, then reads field errors, dialogs,
 * toasts and started intents. It also checks the app's preferences file, which TestSupport's
 * context shares with the activities. signIn is the common path: it waits either for a new dialog
 * or for an activity start, and homeAfterSignIn follows Login's intent into Home_Screen. Two tests
 * change shared state, the active network and ApiEndpoints.loginUrl, and restore it before
 * finishing.
 */
package com.draderio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;


import app.fragments.OtherDetailsFragment;
import app.fragments.ProfileFilterFragment;
import app.fragments.SubscriptionFragment;
import app.net.ApiEndpoints;
import app.net.AppUtils2;

import com.draderio.Activities.Home_Screen;
import com.draderio.Activities.Login;
import com.draderio.Activities.New_Registration;
import com.draderio.Activities.Splash_Activity;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Launch (what issue 4 adds to SplashTest), sign in and forgot password, through Login's own views. */
@RunWith(RobolectricTestRunner.class)
public class LoginTest {
    @BeforeClass
    public static void server() {
        TestSupport.startServer();
    }

    private static SharedPreferences prefs() {
        // Reads the same private preferences file the app writes, so tests can seed it and check
        // what the app kept or removed.
        return TestSupport.context().getSharedPreferences("Gsb_Soirika_Pai", Context.MODE_PRIVATE);
    }

    /** Types the two fields and clicks LOGIN; returns the dialog that follows (null when none). */
    private static Dialog signIn(Login login, String username, String password, boolean waitDialog) {
        // The dialog seen before the click is kept so the wait can tell when a different dialog
        // object appears.
        Dialog before = ShadowDialog.getLatestDialog();
        ((EditText) login.findViewById(R.id.usernameEditText)).setText(username);
        ((EditText) login.findViewById(R.id.passwordEditText)).setText(password);
        login.findViewById(R.id.login).performClick();
        if (waitDialog) {
            TestSupport.waitFor(() -> ShadowDialog.getLatestDialog() != before);
            return ShadowDialog.getLatestDialog();
        }
        // peekNextStartedActivity leaves the intent recorded, so callers can still take it with
        // getNextStartedActivity.
        TestSupport.waitFor(() -> shadowOf(login).peekNextStartedActivity() != null);
        return null;
    }

    private static String message(Login login, String username, String password) {
        signIn(login, username, password, true);
        // Assumes the dialog shown after signing in is an AlertDialog and returns its message
        // text.
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }

    private static String text(int id) {
        return TestSupport.context().getString(id);
    }

    /** Signs in through Login and starts the Home_Screen it hands on to; returns that screen. */
    private static Home_Screen homeAfterSignIn(String username) {
        Login login = Robolectric.buildActivity(Login.class).setup().get();
        signIn(login, username, "test1234", false);
        Intent next = shadowOf(login).getNextStartedActivity();
        // Login must hand on to Home_Screen and finish itself, so back cannot return to it.
        assertEquals(Home_Screen.class.getName(), next.getComponent().getClassName());
        assertTrue(login.isFinishing());
        // The screen is built from Login's own intent, so any extras it carries reach Home_Screen.
        return Robolectric.buildActivity(Home_Screen.class, next).setup().get();
    }

    @Test
    public void launchIsFullScreenAndClearsSavedSearchChoices() {
        // commit writes synchronously, so the stored values are there before the splash screen
        // starts.
        prefs().edit().putString("login_details", "{\"customerId\":\"1\"}")
                .putString("maritalStatusSelected", "[\"Divorced\"]").putString("occupationSelected", "[\"Teacher\"]")
                .putString("stateSelected", "[\"Goa\"]").putString("age1", "25").putBoolean("nri", true).commit();
        Splash_Activity splash = Robolectric.buildActivity(Splash_Activity.class).setup().get();
        assertTrue((splash.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);
        // Each saved search choice must be gone after launch, while the stored login must stay.
        for (String key : new String[]{"maritalStatusSelected", "occupationSelected", "stateSelected", "age1", "nri"}) {
            assertFalse(key, prefs().contains(key));
        }
        assertTrue(prefs().contains("login_details"));
    }

    @Test
    public void paidMemberSignsInAndReachesHomeScreen() {
        // Issue 3's done-criterion: a paid seed member through Login's own views against the stand-in.
        Home_Screen home = homeAfterSignIn("PAID@example.com");
        assertEquals("1", AppUtils2.getLoginDetail(home, "id"));
        assertTrue(TestSupport.current(home) instanceof ProfileFilterFragment);
        TextView name = ((com.google.android.material.navigation.NavigationView) home.findViewById(R.id.nav_view))
                .getHeaderView(0).findViewById(R.id.nameOfOwnerTextView);
        assertEquals("Arjun Kamath", name.getText().toString());
    }

    @Test
    public void expiredMemberStartsOnSubscription() {
        // A phone number also works as the username; member 2's lapsed subscription sends it to
        // the subscription screen.
        Home_Screen home = homeAfterSignIn("9000000002");
        assertEquals("2", AppUtils2.getLoginDetail(home, "id"));
        assertTrue(TestSupport.current(home) instanceof SubscriptionFragment);
    }

    @Test
    public void emptyFieldsShowRequiredErrorAndSendNothing() {
        Login login = Robolectric.buildActivity(Login.class).setup().get();
        Dialog before = ShadowDialog.getLatestDialog();
        login.findViewById(R.id.login).performClick();
        // Here waitFor gets a condition that already holds, so no particular event is awaited.
        TestSupport.waitFor(() -> true);
        String required = text(R.string.error_field_required);
        assertEquals(required, ((EditText) login.findViewById(R.id.usernameEditText)).getError().toString());
        assertEquals(required, ((EditText) login.findViewById(R.id.passwordEditText)).getError().toString());
        ((EditText) login.findViewById(R.id.usernameEditText)).setText("paid@example.com");
        login.findViewById(R.id.login).performClick();
        TestSupport.waitFor(() -> true);
        assertNull(((EditText) login.findViewById(R.id.usernameEditText)).getError());
        assertEquals(required, ((EditText) login.findViewById(R.id.passwordEditText)).getError().toString());
        assertEquals(View.GONE, login.findViewById(R.id.progressBar_Loading).getVisibility());
        // No dialog, spinner or activity start follows, which shows nothing was sent.
        assertEquals(before, ShadowDialog.getLatestDialog());
        assertNull(shadowOf(login).getNextStartedActivity());
    }

    @Test
    public void refusedSignInsShowTheirMessagesAndStay() {
        Login login = Robolectric.buildActivity(Login.class).setup().get();
        // All refusals go through one Login instance, each replacing the last alert, and each maps
        // to its own string resource.
        assertEquals(text(R.string.userNameExist), message(login, "nobody@example.com", "test1234"));
        assertEquals(text(R.string.doesntMath), message(login, "paid@example.com", "wrong"));
        assertEquals(text(R.string.adminBlock1), message(login, "admin@example.com", "test1234"));
        assertEquals(text(R.string.adminBlock), message(login, "blocked@example.com", "test1234"));
        // An unpaid member gets the custom bank details dialog instead of an AlertDialog.
        Dialog payment = signIn(login, "unpaid@example.com", "test1234", true);
        assertEquals(text(R.string.bankDetailsMessage), ((TextView) payment.findViewById(R.id.title)).getText().toString());
        payment.findViewById(R.id.update).performClick();
        TestSupport.waitFor(() -> true);
        assertFalse(payment.isShowing());
        assertFalse(login.isFinishing());
        assertNull(shadowOf(login).getNextStartedActivity());
        // After any refusal no login is stored, so the next launch does not treat the user as
        // signed in.
        assertFalse(prefs().contains("login_details"));
    }

    @Test
    public void memberWithStepMissingResumesRegistrationAtThatStep() {
        Login login = Robolectric.buildActivity(Login.class).setup().get();
        // A member with a missing step is sent into registration instead of the home screen.
        signIn(login, "partial@example.com", "test1234", false);
        Intent next = shadowOf(login).getNextStartedActivity();
        assertEquals(New_Registration.class.getName(), next.getComponent().getClassName());
        New_Registration registration = Robolectric.buildActivity(New_Registration.class, next).setup().get();
        assertTrue(TestSupport.current(registration)
                instanceof OtherDetailsFragment);
        // New_Registration exposes the profile through a static field, so it can be read right
        // after the activity is built.
        assertEquals(4, New_Registration.profile.getPk());
        assertEquals("partial@example.com", New_Registration.profile.getEmailId());
        assertFalse(prefs().contains("login_details"));
    }

    @Test
    public void noNetworkAndServerErrorShowTheirMessages() {
        Login login = Robolectric.buildActivity(Login.class).setup().get();
        ConnectivityManager cm = (ConnectivityManager) login.getSystemService(Context.CONNECTIVITY_SERVICE);
        // The current network info is saved so it can be put back after the offline check.
        android.net.NetworkInfo network = cm.getActiveNetworkInfo();
        // A null active network stands for having no connection at all.
        shadowOf(cm).setActiveNetworkInfo(null);
        assertEquals(text(R.string.noConnection), message(login, "paid@example.com", "test1234"));
        shadowOf(cm).setActiveNetworkInfo(network);
        String loginUrl = ApiEndpoints.loginUrl;
        // loginUrl is a static field shared by every test, so it is restored in finally even if
        // the assertion fails.
        ApiEndpoints.loginUrl = ApiEndpoints.baseUrl + "no_such_endpoint";
        try {
            assertEquals(text(R.string.somethingWrong), message(login, "paid@example.com", "test1234"));
        } finally {
            ApiEndpoints.loginUrl = loginUrl;
        }
        assertNull(shadowOf(login).getNextStartedActivity());
    }

    @Test
    public void forgotPasswordPostsNameThenConfirmsAndCloses() {
        Login login = Robolectric.buildActivity(Login.class).setup().get();
        login.findViewById(R.id.forgotPassowrd).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        EditText name = dialog.findViewById(R.id.userameEditTxt);
        dialog.findViewById(R.id.sendMailBtn).performClick();
        // Sending with the name empty marks the field and keeps the dialog open.
        assertEquals(text(R.string.error_field_required), name.getError().toString());
        assertTrue(dialog.isShowing());
        name.setText("paid@example.com");
        dialog.findViewById(R.id.sendMailBtn).performClick();
        TestSupport.waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        // A known name gets a success toast and closes the dialog.
        assertEquals("Email has been sent to you to reset your password!", ShadowToast.getTextOfLatestToast());
        assertFalse(dialog.isShowing());
    }

    @Test
    public void forgotPasswordForAnUnknownNameShowsTheRefusalAndStaysOpen() {
        Login login = Robolectric.buildActivity(Login.class).setup().get();
        login.findViewById(R.id.forgotPassowrd).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.userameEditTxt)).setText("nobody@example.com");
        dialog.findViewById(R.id.sendMailBtn).performClick();
        // The wait ends when Login's spinner is hidden, which is when the answer has been handled.
        TestSupport.waitFor(() -> login.findViewById(R.id.progressBar_Loading).getVisibility() == View.GONE);
        assertEquals(text(R.string.userNameExist), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        assertTrue(dialog.isShowing());
        // The refusal comes as an alert while the dialog stays open; no toast appears.
        assertNull(ShadowToast.getTextOfLatestToast());
    }
}
