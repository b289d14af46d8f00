/*
 * Robolectric tests that drive Home_Screen against a test server, started once per class. They
 * cover the match-search form, the full profile list with search, pull-to-refresh and the
 * favourite star, the filter screen, and the profile tabs with the image viewer. The static
 * helpers all work on the static home activity, so openHome or openList, or an assignment to home,
 * has to come first. current() idles the main looper before reading the shown fragment, and
 * settle() waits for requests already queued. Each test makes fresh members, because the server
 * keeps its data between tests.
 */
package com.draderio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.AsyncTask;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import app.fragments.AboutProspectFragment;
import app.fragments.ExpectationsFragment;
import app.fragments.FamilyProfileFragment;
import app.fragments.FilterFragment;
import app.fragments.ProfileFilterFragment;
import app.fragments.ProfileFragment;
import app.fragments.ProfileListFragment;
import app.fragments.SubscriptionFragment;
import app.model.Profile;
import app.net.AppUtils;

import com.draderio.Activities.Home_Screen;
import com.draderio.Activities.Splash_Activity;
import com.google.android.material.tabs.TabLayout;

import java.lang.reflect.Method;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Issue 6: match search, the profile list, filters and a profile, from Home_Screen. */
@RunWith(RobolectricTestRunner.class)
public class BrowseTest {
    /**
     * Seeded members in the order the list is expected to show them. Tests compare only these
     * names, after filtering, so members that other tests add do not affect the check.
     */
    static final List<String> SEEDS_NEWEST_FIRST = List.of("Rohan Mallya", "Asha Prabhu", "Nikhil Bhat",
            "Meera Pai", "Priya Shenoy", "Arjun Kamath");
    /**
     * Shared by every helper here and by FavouritesTest. Each test sets it before calling find,
     * row or current.
     */
    static Home_Screen home;

    @BeforeClass
    public static void server() {
        // Runs once for the class, and the server keeps its data across tests. Tests therefore add
        // uniquely named members rather than resetting it.
        TestSupport.startServer();
    }

    @Before
    public void freshLists() {
        // Login starts every session with an empty shared list.
        Splash_Activity.profiles = new ArrayList<>();
        // These lists are static, so without this reset one test's session would carry its
        // profiles into the next.
        Splash_Activity.pendingProfiles = new ArrayList<>();
    }

    /** Signs the member in and opens Home_Screen; waits until its first screen has settled. */
    static void openHome(int member) {
        // The wait accepts either screen, because an expired member lands on SubscriptionFragment
        // rather than the search form.
        home = TestSupport.home(member);
        TestSupport.waitFor(() -> current() instanceof SubscriptionFragment
                || current() instanceof ProfileFilterFragment && find(R.id.linearLayout).getVisibility() == View.VISIBLE);
        settle();
    }

    /** Opens Home_Screen and its full profile list ("All profiles"). */
    static void openList(int member) {
        openHome(member);
        // The settle that follows lets the list request answer before any rows are read.
        find(R.id.allProfiles).performClick();
        settle();
    }

    static Fragment current() {
        // Idling first runs pending fragment transactions, so the result reflects the latest
        // clicks and back presses.
        shadowOf(Looper.getMainLooper()).idle();
        return TestSupport.current(home);
    }

    static <T extends View> T find(int id) {
        return current().getView().findViewById(id);
    }

    /** Waits until the requests queued so far (AsyncTask runs them one after another) have answered. */
    static void settle() {
        shadowOf(Looper.getMainLooper()).idle();
        // The flag turns true only when the main thread runs this empty task's onPostExecute. The
        // task is queued behind earlier AsyncTasks that run one at a time, so by then their
        // results have also come back.
        AtomicBoolean done = new AtomicBoolean();
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... nothing) {
                return null;
            }

            @Override
            protected void onPostExecute(Void nothing) {
                done.set(true);
            }
        }.execute();
        TestSupport.waitFor(done::get);
    }

    /** The row at this position, scrolled into place. */
    static View rowAt(RecyclerView list, int position) {
        // RecyclerView binds only the rows laid out on screen. Scrolling and then idling makes
        // sure a view holder exists at this position.
        list.scrollToPosition(position);
        shadowOf(Looper.getMainLooper()).idle();
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /** The text of one view of every row of a list. */
    static List<String> labels(RecyclerView list, int id) {
        List<String> labels = new ArrayList<>();
        // A list with no adapter yet yields an empty list instead of throwing.
        for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getItemCount(); i++)
            labels.add(text(rowAt(list, i), id));
        return labels;
    }

    static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    static List<String> names() {
        return labels(find(R.id.recyclerView), R.id.nameTextView);
    }

    static View row(String name) {
        List<String> names = names();
        // On failure the message shows every name, which makes a missing or renamed row easy to
        // spot.
        assertTrue(name + " not in " + names, names.contains(name));
        return rowAt(find(R.id.recyclerView), names.indexOf(name));
    }

    /** Opens a multi-select field, ticks the given options and presses Done. */
    static void pick(int field, String... labels) {
        find(field).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        RecyclerView list = dialog.findViewById(R.id.recyclerView);
        // The labels are read once, and each requested label is found by its index. A label that
        // is not an option gives -1, and rowAt then fails.
        List<String> options = labels(list, R.id.itemDropdownTextView);
        for (String label : labels)
            rowAt(list, options.indexOf(label)).findViewById(R.id.checkboxFilter).performClick();
        dialog.findViewById(R.id.doneTextView).performClick();
        // The field shows each chosen label followed by a space. For example, "Never Married" and
        // "Widowed" give "Never Married Widowed ".
        assertEquals(String.join(" ", labels) + " ", text(current().getView(), field));
    }

    static AlertDialog latestDialog() {
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    static void answer(int button) {
        // The settle covers a request that the button may send before the next check.
        latestDialog().getButton(button).performClick();
        settle();
    }

    static String message() {
        return shadowOf(latestDialog()).getMessage().toString();
    }

    private static void menu(int item) {
        // Menu items belong to the activity toolbar, not to the fragment view. The visibility
        // check fails the test when the item is hidden on the current screen.
        Toolbar toolbar = home.findViewById(R.id.toolbar);
        assertTrue(toolbar.getMenu().findItem(item).isVisible());
        toolbar.getMenu().performIdentifierAction(item, 0);
        settle();
    }

    /** Pulls the list down as a finger would. */
    private static void pull() throws Exception {
        ViewGroup swipe = find(R.id.swipeRefresh);
        // Laying out row 0 leaves the list at its top. A downward drag is then taken as
        // pull-to-refresh rather than as a scroll.
        rowAt(find(R.id.recyclerView), 0);
        long t = SystemClock.uptimeMillis();
        // The finger goes down at y 10 and moves in 30 px steps from 40 to 400, which is 13 moves,
        // with each event stamped y milliseconds after the start. It lifts at y 400 after 500 ms.
        swipe.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 10, 0));
        for (int y = 40; y <= 400; y += 30)
            swipe.dispatchTouchEvent(MotionEvent.obtain(t, t + y, MotionEvent.ACTION_MOVE, 100, y, 0));
        swipe.dispatchTouchEvent(MotionEvent.obtain(t, t + 500, MotionEvent.ACTION_UP, 100, 400, 0));
        // One second of idle time lets the spinner's timed animations run through.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // Robolectric runs the spinner's animation but never calls View.onAnimationEnd, where the
        // spinner hands on to the refresh listener: end it as a drawn frame would.
        Method end = View.class.getDeclaredMethod("onAnimationEnd");
        end.setAccessible(true);
        end.invoke(swipe.getChildAt(1));
        settle();
        // A second settle waits for any request queued while the first set was answering.
        settle();
    }

    @Test
    public void matchSearchSendsAnExpiredMemberToSubscription() {
        // Member 2 is expected to have an expired subscription, so openHome's wait ends on
        // SubscriptionFragment.
        openHome(2);
        assertTrue(current() instanceof SubscriptionFragment);
    }

    @Test
    public void matchSearchFiltersOnTheServerThenByAgeAndRestoresTheChoices() {
        openHome(TestSupport.newMember("Viewer", true));
        find(R.id.filter).performClick();
        // With nothing chosen, pressing filter shows the selectOneFilter alert instead of
        // searching.
        assertEquals(home.getString(R.string.selectOneFilter), message());

        // The server matches Asha and Nikhil (Kannada, NRI); only Asha is of the age chosen.
        pick(R.id.maritalStatusSpinner, "Never Married", "Widowed");
        pick(R.id.motherTongueSpinner, "Kannada");
        ((CheckBox) find(R.id.nriCheckbox)).setChecked(true);
        // The age comes from a birth date through AppUtils, so it stays correct as years pass.
        // Putting the same value in both bounds makes a one-year range.
        String age = AppUtils.getAge("1996-12-08");
        ((TextView) find(R.id.age1)).setText(age);
        ((TextView) find(R.id.age2)).setText(age);
        find(R.id.filter).performClick();
        settle();
        settle();
        assertTrue(current() instanceof ProfileListFragment);
        List<String> names = names();
        assertTrue(names.toString(), names.contains("Asha Prabhu"));
        // The other server match lies outside the chosen age, and a seed that does not match is
        // absent, so both names must be missing.
        assertFalse(names.toString(), names.contains("Nikhil Bhat") || names.contains("Arjun Kamath"));

        // Back on the form the earlier choices are restored.
        home.getSupportFragmentManager().popBackStack();
        settle();
        assertEquals("Never Married Widowed ", text(current().getView(), R.id.maritalStatusSpinner));
        assertEquals("Kannada ", text(current().getView(), R.id.motherTongueSpinner));
        assertEquals(age, text(current().getView(), R.id.age2));
        assertTrue(((CheckBox) find(R.id.nriCheckbox)).isChecked());
    }

    @Test
    public void matchSearchAfterViewingAProfileSearchesTheServer() {
        openList(TestSupport.newMember("Viewer", true));
        row("Asha Prabhu").performClick();
        assertTrue(current() instanceof ProfileFragment);
        home.getSupportFragmentManager().popBackStack();
        settle();
        // Opening home from the drawer rebuilds the form. The wait uses the same sign of readiness
        // as openHome.
        TestSupport.open(home, R.id.nav_home);
        TestSupport.waitFor(() -> current() instanceof ProfileFilterFragment
                && find(R.id.linearLayout).getVisibility() == View.VISIBLE);
        settle();
        pick(R.id.maritalStatusSpinner, "Awaiting Divorce");
        find(R.id.filter).performClick();
        settle();
        settle();
        assertTrue(current() instanceof ProfileListFragment);
        // A single exact match for a status that no loaded row was filtered on shows that the
        // search went to the server.
        assertEquals(List.of("Rohan Mallya"), names());
    }

    @Test
    public void listShowsTheVisibleMembersNewestFirstAndSearchesByFirstName() {
        // The nanoTime suffix keeps the name unique on a server that outlives each test.
        String me = "Me" + System.nanoTime();
        openList(TestSupport.newMember(me, true));
        List<String> names = names();
        List<String> seeds = new ArrayList<>(names);
        // retainAll keeps the list order. Comparing the result with SEEDS_NEWEST_FIRST checks the
        // newest-first order among the seeds and ignores members added by other tests.
        seeds.retainAll(SEEDS_NEWEST_FIRST);
        assertEquals(SEEDS_NEWEST_FIRST, seeds);
        // Some seeded accounts and the viewer themself are expected never to appear in the list.
        assertFalse(names.contains("Kavya Nayak") || names.contains("Site Admin") || names.contains(me));
        View asha = row("Asha Prabhu");
        // The occupation line is the qualification, " , ", the age, then " yrs.".
        assertEquals("B.E. , " + AppUtils.getAge("1996-12-08") + " yrs.", text(asha, R.id.occupationTextView));
        assertEquals("San Jose", text(asha, R.id.placeTextView));

        ((SearchView) find(R.id.searchView)).setQuery("rohan", true);
        assertEquals(List.of("Rohan Mallya"), names());
    }

    @Test
    public void pullToRefreshReloadsOrSendsAnExpiredMemberToSubscription() throws Exception {
        int viewer = TestSupport.newMember("Viewer", true);
        openList(viewer);
        String newcomer = "Newcomer" + System.nanoTime();
        // The newcomer is added after the list has loaded, so it stays absent until the pull
        // reloads the list.
        TestSupport.newMember(newcomer, true);
        assertFalse(names().contains(newcomer));
        pull();
        assertTrue(names().contains(newcomer));

        // A past payment date is expected to make the viewer count as expired at the next reload,
        // and that reload then moves to SubscriptionFragment.
        TestSupport.pay(viewer, "2020-01-01");
        pull();
        assertTrue(current() instanceof SubscriptionFragment);
    }

    @Test
    public void starAddsOrRemovesTheFavouriteAfterConfirming() {
        int viewer = TestSupport.newMember("Viewer", true);
        openList(viewer);
        CheckBox star = row("Asha Prabhu").findViewById(R.id.favourite);
        star.performClick();
        assertEquals("Are you sure you want to add Asha Prabhu to favourites ?", message());
        answer(AlertDialog.BUTTON_POSITIVE);
        assertEquals("Asha Prabhu added to your favourites", ShadowToast.getTextOfLatestToast());
        // The server's favourites JSON is checked for the customerId of the seeded row that was
        // starred.
        assertTrue(favourites(viewer).contains("\"customerId\":7"));

        // The star is looked up again because the row was re-bound after the change.
        star = row("Asha Prabhu").findViewById(R.id.favourite);
        assertTrue(star.isChecked());
        star.performClick();
        assertEquals("Are you sure you want to remove Asha Prabhu from favourites ?", message());
        // Cancelling leaves the star checked and the server record unchanged.
        answer(AlertDialog.BUTTON_NEGATIVE);
        assertTrue(star.isChecked());
        assertTrue(favourites(viewer).contains("\"customerId\":7"));

        star.performClick();
        answer(AlertDialog.BUTTON_POSITIVE);
        assertEquals(" removed from your favourites", ShadowToast.getTextOfLatestToast());
        assertFalse(row("Asha Prabhu").<CheckBox>findViewById(R.id.favourite).isChecked());
        assertFalse(favourites(viewer).contains("\"customerId\":7"));
    }

    static String favourites(int viewer) {
        // The member id is sent in the JSON body as a string.
        return TestSupport.call("get_fvt", "{\"id\":\"" + viewer + "\"}");
    }

    @Test
    public void filtersApplyOnTheServerAndCancelKeepsTheList() {
        openList(TestSupport.newMember("Viewer", true));
        menu(R.id.filter);
        assertTrue(current() instanceof FilterFragment);
        find(R.id.apply).performClick();
        assertEquals(home.getString(R.string.selectOneFilter), message());
        // Several fields are picked so the search goes to the server, unlike the age-only case
        // below.
        pick(R.id.stateEditText, "Karnataka");
        pick(R.id.rashiSpinner, "Makara");
        pick(R.id.occupationSpinner, "Business");
        pick(R.id.maritalStatusSpinner, "Awaiting Divorce");
        pick(R.id.motherTongueSpinner, "Hindi");
        find(R.id.apply).performClick();
        settle();
        assertTrue(current() instanceof ProfileListFragment);
        List<String> filtered = names();
        assertTrue(filtered.toString(), filtered.contains("Rohan Mallya"));
        assertFalse(filtered.toString(), filtered.contains("Arjun Kamath") || filtered.contains("Nikhil Bhat"));

        // A different menu item reopens the filter on the filtered list, and it shows the earlier
        // choice.
        menu(R.id.filter1);
        assertEquals("Karnataka ", text(current().getView(), R.id.stateEditText));
        // Cancel has to return to the same filtered names, not reload the full list.
        find(R.id.cancel).performClick();
        settle();
        assertEquals(filtered, names());
    }

    @Test
    public void filtersByAgeAloneOnTheDeviceAndClearAllShowsEveryone() {
        openList(TestSupport.newMember("Viewer", true));
        menu(R.id.filter);
        String age = AppUtils.getAge("1996-12-08");
        ((TextView) find(R.id.age1)).setText(age);
        ((TextView) find(R.id.age2)).setText(age);
        find(R.id.apply).performClick();
        settle();
        List<String> names = names();
        assertTrue(names.toString(), names.contains("Asha Prabhu"));
        assertFalse(names.toString(), names.contains("Arjun Kamath"));

        menu(R.id.filter1);
        // Clear all brings every seed back into the list.
        find(R.id.clearAll).performClick();
        settle();
        assertTrue(names().containsAll(SEEDS_NEWEST_FIRST));
    }

    @Test
    public void profileShowsTheTabsAndPagesThroughTheImages() {
        String name = "Zara" + System.nanoTime();
        int member = TestSupport.newMember(name, true);
        // The profile photo came with registration; add a second photo, the kundali and the father.
        TestSupport.upload("all_uploads", "customerImageName_2", "second.jpg", "id", String.valueOf(member));
        TestSupport.upload("all_uploads", "customerAstroImageName", "kundali.jpg", "id", String.valueOf(member));
        TestSupport.post("familydetails", "id", String.valueOf(member), "fatherName", "Vishnu");
        openList(TestSupport.newMember("Viewer", true));
        row(name).performClick();
        ProfileFragment profile = (ProfileFragment) current();
        TabLayout tabs = find(R.id.tabLayout1);
        assertEquals(3, tabs.getTabCount());
        assertEquals("LOOKING FOR", tabs.getTabAt(1).getText().toString());

        View about = page(profile, AboutProspectFragment.class);
        assertEquals(name, text(about, R.id.nameTextView));
        // The career table is expected to hold 6 rows.
        assertEquals(6, ((ViewGroup) about.findViewById(R.id.careerTbl)).getChildCount());
        assertEquals("Someone kind", text(page(profile, ExpectationsFragment.class), R.id.expectations));
        View more = page(profile, FamilyProfileFragment.class);
        ViewGroup father = (ViewGroup) ((ViewGroup) more.findViewById(R.id.familyTbl)).getChildAt(0);
        assertEquals("Vishnu", ((TextView) father.getChildAt(1)).getText().toString());
        // The MORE tab's gallery holds 2 items, while the full-screen pager opened below holds 3.
        assertEquals(2, ((RecyclerView) more.findViewById(R.id.imageRecyclerView)).getAdapter().getItemCount());

        find(R.id.largeLabel).performClick();
        Dialog viewer = ShadowDialog.getLatestDialog();
        ViewPager pager = viewer.findViewById(R.id.viewpager_images);
        assertEquals(3, pager.getAdapter().getCount());
        viewer.findViewById(R.id.right_nav).performClick();
        viewer.findViewById(R.id.right_nav).performClick();
        // Two presses of the right arrow move from page 0 to page 2, and one press of the left
        // arrow brings it back to page 1.
        assertEquals(2, pager.getCurrentItem());
        viewer.findViewById(R.id.left_nav).performClick();
        assertEquals(1, pager.getCurrentItem());
    }

    static View page(Fragment profile, Class<? extends Fragment> type) {
        // A profile's tab pages are searched among its child fragments. A type that is not shown
        // fails the test with AssertionError.
        for (Fragment f : profile.getChildFragmentManager().getFragments())
            if (type.isInstance(f)) return f.getView();
        throw new AssertionError(type + " not shown");
    }

    /** The first name of the profile that the shown ProfileFragment was opened with. */
    static String shown() {
        // Reads the Profile passed under the selectedProfile argument when the fragment was
        // created.
        return ((Profile) current().getArguments().getSerializable("selectedProfile")).getFirstName();
    }

    @Test
    public void rowsOpenAProfileOnEveryTap() {
        openList(TestSupport.newMember("Viewer", true));
        // A second row tapped before the first profile shows, then a row again after coming back.
        View rohan = row("Rohan Mallya"), asha = row("Asha Prabhu");
        asha.performClick();
        rohan.performClick();
        assertEquals("Rohan Mallya", shown());
        home.onBackPressed();
        settle();
        assertEquals("Asha Prabhu", shown());
        home.onBackPressed();
        settle();
        row("Asha Prabhu").performClick();
        assertEquals("Asha Prabhu", shown());
    }

    @Test
    public void starInASearchedListKeepsTheSearch() {
        openList(TestSupport.newMember("Viewer", true));
        ((SearchView) find(R.id.searchView)).setQuery("rohan", true);
        row("Rohan Mallya").findViewById(R.id.favourite).performClick();
        answer(AlertDialog.BUTTON_POSITIVE);
        // Starring must not reset the search, so only the searched name remains.
        assertEquals(List.of("Rohan Mallya"), names());
        assertTrue(row("Rohan Mallya").<CheckBox>findViewById(R.id.favourite).isChecked());
    }

    @Test
    public void profileShowsEachCareerFieldAndItsPagesAgainAfterLeavingOrRecreating() {
        String name = "Yara" + System.nanoTime();
        int member = TestSupport.newMember(name, true);
        TestSupport.upload("all_uploads", "customerImageName_2", "second.jpg", "id", String.valueOf(member));
        TestSupport.signIn(TestSupport.newMember("Viewer", true));
        // A controller is built here instead of TestSupport.home, so that the same activity can be
        // recreated later. Sign-in happens first.
        ActivityController<Home_Screen> app = Robolectric.buildActivity(Home_Screen.class).setup();
        home = app.get();
        TestSupport.waitFor(() -> current() instanceof ProfileFilterFragment && find(R.id.linearLayout).getVisibility() == View.VISIBLE);
        settle();
        find(R.id.allProfiles).performClick();
        settle();
        row(name).performClick();
        // Row 3 of the career table is the income row. Child 0 is its label and child 1 its value.
        ViewGroup income = (ViewGroup) ((ViewGroup) page(current(), AboutProspectFragment.class).findViewById(R.id.careerTbl)).getChildAt(3);
        assertEquals("Annual Income", ((TextView) income.getChildAt(0)).getText().toString());
        assertEquals("3-6 Lakh", ((TextView) income.getChildAt(1)).getText().toString());
        assertEquals(1, images());

        // Leaving for the about screen and popping back rebuilds the pages. The gallery count has
        // to stay 1, not grow.
        TestSupport.open(home, R.id.nav_about);
        home.getSupportFragmentManager().popBackStack();
        settle();
        assertEquals(1, images());

        app.recreate();
        // recreate() replaces the activity instance, so home is read again before any helper uses
        // it.
        home = app.get();
        settle();
        // Home_Screen may show its first screen again over the restored ones: go back to the profile.
        if (!(current() instanceof ProfileFragment)) home.getSupportFragmentManager().popBackStack();
        settle();
        assertEquals(name, text(page(current(), AboutProspectFragment.class), R.id.nameTextView));
        assertEquals("Someone kind", text(page(current(), ExpectationsFragment.class), R.id.expectations));
        assertEquals(1, images());
    }

    static int images() {
        // The gallery count on the MORE tab of the shown profile.
        return ((RecyclerView) page(current(), FamilyProfileFragment.class).findViewById(R.id.imageRecyclerView)).getAdapter().getItemCount();
    }
}
