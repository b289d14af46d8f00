/*
 * Robolectric tests that drive the home screen against a server started once for the class through
 * TestSupport. Each test builds a Home_Screen for a seed member id, then taps drawer items, the
 * back key or dialog buttons. It checks which fragment TestSupport.current reports and which
 * dialog Robolectric's shadows recorded last. The pick and settle helpers open the drawer, hand a
 * menu item to NavigationView, and pump the main looper while calling computeScroll so the
 * drawer's slide ends before its state is asserted. The logout test then launches Splash_Activity
 * to check that the emptied preferences send the next start to Login.
 */
package com.draderio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import app.fragments.AboutGsbFragment;
import app.fragments.ContactFragment;
import app.fragments.FavouritesFragment;
import app.fragments.PhotosFragment;
import app.fragments.PrivacyPolicyFragment;
import app.fragments.ProfileFilterFragment;
import app.fragments.SettingsFragment;
import app.fragments.SuccessStoriesFragment;
import app.fragments.UserProfileFragment;

import com.draderio.Activities.Home_Screen;
import com.draderio.Activities.Login;
import com.draderio.Activities.Splash_Activity;
import com.google.android.material.navigation.NavigationView;

import java.time.Duration;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/** Home screen (drawer, incomplete-profile prompt, exit) and logout. */
@RunWith(RobolectricTestRunner.class)
public class HomeScreenTest {
    /**
     * BeforeClass runs once before the first test, so every test in the class talks to the same
     * server.
     */
    @BeforeClass
    public static void server() {
        TestSupport.startServer();
    }

    private static Home_Screen home(int memberId) {
        // The condition given to waitFor holds at once, so any work done here comes from the
        // helper itself before its first check.
        Home_Screen home = TestSupport.home(memberId);
        TestSupport.waitFor(() -> true);
        return home;
    }

    /** Opens the drawer, picks the item as NavigationView hands a tap on, and checks the drawer closed. */
    private static void pick(Home_Screen home, int item) {
        DrawerLayout drawer = home.findViewById(R.id.activity_main_drawer);
        // The drawer is opened and asserted open first, so the later closed check proves that
        // picking the item closed it.
        drawer.openDrawer(GravityCompat.START);
        settle(drawer);
        assertTrue(drawer.isDrawerOpen(GravityCompat.START));
        ((NavigationView) home.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(item, 0);
        settle(drawer);
        assertFalse(drawer.isDrawerOpen(GravityCompat.START));
    }

    /** Runs the drawer's slide to its end; nothing draws under Robolectric, so computeScroll is called here. */
    private static void settle(DrawerLayout drawer) {
        // Each of the 50 steps advances the main looper by 20 ms and lets the drawer move, giving
        // 50 × 20 = 1000 ms of slide in all.
        for (int i = 0; i < 50; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            drawer.computeScroll();
        }
    }

    @Test
    public void drawerItemsOpenTheirScreensAndCloseTheDrawer() {
        Home_Screen home = home(1);
        // Member 1 lands on the filter screen with no dialog, which is the baseline the
        // incomplete-profile test (member 4) differs from.
        assertTrue(TestSupport.current(home) instanceof ProfileFilterFragment);
        assertNull(ShadowDialog.getLatestDialog());
        // Each row pairs a drawer item id with the fragment class it must show; nav_home comes
        // last, so the loop ends back on the starting screen.
        Object[][] items = {{R.id.nav_profile, UserProfileFragment.class}, {R.id.nav_favorites, FavouritesFragment.class},
                {R.id.settings, SettingsFragment.class}, {R.id.nav_success, SuccessStoriesFragment.class},
                {R.id.nav_privacy_policy, PrivacyPolicyFragment.class}, {R.id.nav_about, AboutGsbFragment.class},
                {R.id.nav_contact, ContactFragment.class}, {R.id.nav_gallery, PhotosFragment.class},
                {R.id.nav_home, ProfileFilterFragment.class}};
        for (Object[] item : items) {
            // The rows are Object arrays, so the id has to be cast back to Integer before it is
            // passed as an int.
            pick(home, (Integer) item[0]);
            TestSupport.waitFor(() -> true);
            assertEquals(item[1], TestSupport.current(home).getClass());
        }
    }

    @Test
    public void incompleteProfileAsksToEditAndEditOpensMyProfile() {
        // Member 4's profile is incomplete, so a prompt is already showing as soon as the screen
        // opens.
        Home_Screen home = home(4);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals(home.getString(R.string.profile_incomplete),
                ((TextView) dialog.findViewById(R.id.title)).getText().toString());
        // Update must both dismiss the prompt and open the member's own profile, which is polled
        // for because it appears after queued work runs.
        dialog.findViewById(R.id.update).performClick();
        TestSupport.waitFor(() -> TestSupport.current(home) instanceof UserProfileFragment);
        assertFalse(dialog.isShowing());
    }

    @Test
    public void backOnTheFirstScreenAsksToExit() {
        Home_Screen home = home(1);
        pick(home, R.id.settings);
        // The first back press pops settings off and returns to the filter screen without any
        // dialog.
        home.onBackPressed();
        TestSupport.waitFor(() -> TestSupport.current(home) instanceof ProfileFilterFragment);
        assertNull(ShadowDialog.getLatestDialog());
        // A second back press on the first screen no longer pops anything and instead asks for
        // exit confirmation.
        home.onBackPressed();
        AlertDialog exit = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(home.getString(R.string.are_you_sure_exit), shadowOf(exit).getMessage().toString());
        // Choosing the negative button must close the dialog and leave the activity running.
        exit.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        TestSupport.waitFor(() -> !exit.isShowing());
        assertFalse(home.isFinishing());
    }

    @Test
    public void logoutWipesPreferencesAndTheNextLaunchGoesToLogin() {
        Home_Screen home = home(1);
        pick(home, R.id.nav_logout);
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(home.getString(R.string.are_you_sure_logout), shadowOf(confirm).getMessage().toString());
        // Confirming logout is expected to finish the screen, empty the whole preferences file
        // rather than only the login keys, and start Login.
        confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        TestSupport.waitFor(() -> home.isFinishing());
        assertTrue(TestSupport.context().getSharedPreferences("Gsb_Soirika_Pai", Context.MODE_PRIVATE).getAll().isEmpty());
        assertEquals(Login.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());

        // A fresh splash launch with 5 seconds of looper time lets any delayed start fire, so its
        // routing reflects the wiped preferences.
        Splash_Activity splash = Robolectric.buildActivity(Splash_Activity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        Intent next = shadowOf(splash).getNextStartedActivity();
        if (next.getComponent() == null) { // the permission request comes first
            next = shadowOf(splash).getNextStartedActivity();
        }
        assertEquals(Login.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void opensWithNoStoredLoginAndRecreatesWithoutASecondStartScreenOrPrompt() {
        // An empty stored login must still open on the filter screen without failing.
        TestSupport.storeLogin("");
        Home_Screen empty = Robolectric.buildActivity(Home_Screen.class).setup().get();
        TestSupport.settle();
        assertTrue(TestSupport.current(empty) instanceof ProfileFilterFragment);

        TestSupport.signIn(4);
        ActivityController<Home_Screen> controller = Robolectric.buildActivity(Home_Screen.class).setup();
        Dialog prompt = ShadowDialog.getLatestDialog();
        // Cancelling member 4's prompt before recreating checks that recreation restores the state
        // instead of stacking a second start screen.
        prompt.findViewById(R.id.cancel).performClick();
        Home_Screen home = controller.recreate().get();
        TestSupport.waitFor(() -> true);
        // One back stack entry and the same latest dialog object show that recreation added no
        // second filter screen and no new prompt.
        assertEquals(1, home.getSupportFragmentManager().getBackStackEntryCount());
        assertTrue(TestSupport.current(home) instanceof ProfileFilterFragment);
        assertEquals(prompt, ShadowDialog.getLatestDialog());
    }
}
