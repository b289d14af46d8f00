/*
 * Tests the favourites screen opened from the drawer. They reuse BrowseTest's static helpers and
 * its static home field, so BrowseTest.openHome or openList has to run first. Favourites are added
 * directly on the server before the app loads. The tests check the order of entries, opening a
 * profile from a card, removal only after confirming, the empty-state text, and that the star on
 * the main list matches the removal.
 */
package com.draderio;

import static com.draderio.BrowseTest.answer;
import static com.draderio.BrowseTest.current;
import static com.draderio.BrowseTest.favourites;
import static com.draderio.BrowseTest.find;
import static com.draderio.BrowseTest.home;
import static com.draderio.BrowseTest.message;
import static com.draderio.BrowseTest.names;
import static com.draderio.BrowseTest.page;
import static com.draderio.BrowseTest.row;
import static com.draderio.BrowseTest.settle;
import static com.draderio.BrowseTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.view.View;
import android.widget.CheckBox;

import androidx.recyclerview.widget.RecyclerView;

import app.fragments.ExpectationsFragment;
import app.fragments.FamilyProfileFragment;
import app.fragments.FavouritesFragment;
import app.fragments.ProfileFragment;
import app.fragments.ProfileListFragment;


import java.util.List;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Issue 6: the signed-in member's favourites, opened from the drawer. */
@RunWith(RobolectricTestRunner.class)
public class FavouritesTest {
    @BeforeClass
    public static void server() {
        TestSupport.startServer();
    }

    @Before
    public void freshLists() {
        // The lists are static, so BrowseTest's reset is reused through a throwaway instance.
        new BrowseTest().freshLists();
    }

    private static void favourite(int viewer, int member) {
        // Both ids are sent as strings. Adding them before the app opens means the first load
        // already contains them.
        TestSupport.call("add_fvt", "{\"user_id\":\"" + viewer + "\",\"fvt_id\":\"" + member + "\"}");
    }

    private static void openFavourites() {
        TestSupport.open(home, R.id.nav_favorites);
        // The settle lets the favourites request answer before the fragment and rows are checked.
        settle();
        assertTrue(current() instanceof FavouritesFragment);
    }

    private static CheckBox star(String name) {
        return row(name).findViewById(R.id.favourite);
    }

    @Test
    public void favouritesOpenAProfileAndRemoveOneAfterConfirming() {
        int viewer = TestSupport.newMember("Viewer", true);
        favourite(viewer, 1);
        // Two seeds are favourited in this order, and the list is expected to show them in the
        // order asserted below.
        favourite(viewer, 7);
        BrowseTest.openList(viewer);
        // The star on the main list is already checked, which shows that the list reads the
        // favourites on the server.
        assertTrue(star("Asha Prabhu").isChecked());
        openFavourites();
        assertEquals(List.of("Arjun Kamath", "Asha Prabhu"), names());

        row("Arjun Kamath").performClick();
        assertTrue(current() instanceof ProfileFragment);
        assertEquals("Kind and educated.", text(page(current(), ExpectationsFragment.class), R.id.expectations));
        // Arjun has no extra images, so the MORE tab has no gallery.
        assertNull(((RecyclerView) page(current(), FamilyProfileFragment.class)
                .findViewById(R.id.imageRecyclerView)).getAdapter());
        home.onBackPressed();
        settle();

        row("Asha Prabhu").findViewById(R.id.removeTextView).performClick();
        assertEquals(home.getString(R.string.are_you_sure_remove), message());
        // Cancelling keeps both cards.
        answer(AlertDialog.BUTTON_NEGATIVE);
        assertEquals(2, names().size());
        row("Asha Prabhu").findViewById(R.id.removeTextView).performClick();
        answer(AlertDialog.BUTTON_POSITIVE);
        assertEquals("Asha Prabhu has been removed from your favourites!", ShadowToast.getTextOfLatestToast());
        assertEquals(List.of("Arjun Kamath"), names());
        // The removal reaches the server as well as the screen.
        assertFalse(favourites(viewer).contains("\"customerId\":7"));

        home.onBackPressed();
        settle();
        assertTrue(current() instanceof ProfileListFragment);
        // Back on the main list, the star for the removed member shows the removal made on the
        // favourites screen.
        assertFalse(star("Asha Prabhu").isChecked());
    }

    @Test
    public void removingTheLastFavouriteShowsTheEmptyText() {
        int viewer = TestSupport.newMember("Viewer", true);
        favourite(viewer, 8);
        BrowseTest.openHome(viewer);
        openFavourites();
        // The empty-state text stays hidden while any card is shown and appears once the last card
        // is removed.
        assertEquals(View.GONE, find(R.id.noRecords).getVisibility());
        row("Rohan Mallya").findViewById(R.id.removeTextView).performClick();
        answer(AlertDialog.BUTTON_POSITIVE);
        assertEquals(List.of(), names());
        assertEquals(View.VISIBLE, find(R.id.noRecords).getVisibility());
    }

    @Test
    public void cardsOpenAProfileOnEveryTap() {
        int viewer = TestSupport.newMember("Viewer", true);
        favourite(viewer, 1);
        favourite(viewer, 7);
        BrowseTest.openHome(viewer);
        openFavourites();
        // A second card tapped before the first profile shows, then a card again after coming back.
        View arjun = row("Arjun Kamath"), asha = row("Asha Prabhu");
        arjun.performClick();
        asha.performClick();
        assertEquals("Asha Prabhu", BrowseTest.shown());
        home.onBackPressed();
        settle();
        assertEquals("Arjun Kamath", BrowseTest.shown());
        home.onBackPressed();
        settle();
        row("Arjun Kamath").performClick();
        assertEquals("Arjun Kamath", BrowseTest.shown());
    }
}
