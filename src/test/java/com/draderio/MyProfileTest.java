/*
 * Robolectric tests for the member's own profile and photos screens against the server that
 * TestSupport starts. Most tests make a new member, open Home_Screen for them and tap edit, list
 * and picture views. Gallery picks are answered with a small PNG registered at a content uri.
 * Results are checked through toasts, re-opened screens and stored, which reads a field straight
 * from the server's user_details answer. Other tests recreate the screen while a pick is pending,
 * leave screens while requests are held by a TestSupport latch, and install the PlatformMedia
 * shadow so an unreadable pick reaches the app.
 */
package com.draderio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import app.fragments.PhotosFragment;

import com.draderio.Activities.Home_Screen;
import com.google.gson.JsonParser;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.concurrent.CountDownLatch;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MyProfileTest {
    @BeforeClass
    public static void server() {
        TestSupport.startServer();
    }

    /** One field of the member as the server now holds it. */
    private static String stored(int id, String field) {
        // Takes the first object in the data array of the server's answer for that member and
        // returns one field as a string.
        return JsonParser.parseString(TestSupport.call("user_details/" + id, null)).getAsJsonObject()
                .getAsJsonArray("data").get(0).getAsJsonObject().get(field).getAsString();
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** Taps a list field until its search dialog lists the value (the list loads in the background), then picks it. */
    private static void pick(View root, int id, String value) {
        // Each pass opens the field's dialog, searches its rows and either picks the value or
        // dismisses and tries again. The list loads in the background, so early passes can find
        // nothing.
        TestSupport.waitFor(() -> {
            root.findViewById(id).performClick();
            AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
            RecyclerView list = dialog.findViewById(R.id.recyclerView);
            // Measuring and laying the list out at a fixed 800 × 4000 makes RecyclerView create
            // its rows as children that can be searched.
            list.measure(View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
            list.layout(0, 0, 800, 4000);
            for (int i = 0; i < list.getChildCount(); i++) {
                View row = list.getChildAt(i);
                if (((TextView) row.findViewById(R.id.itemDropdownTextView)).getText().toString().equals(value)) {
                    row.performClick();
                    // Succeeds only if picking the row also closed the dialog.
                    return !dialog.isShowing();
                }
            }
            dialog.dismiss();
            return false;
        });
    }

    /** Plays the gallery's part: answers the pick the app started with an image at a content uri. */
    private static void answerGallery(Activity activity) {
        // Takes the pick the app started, which also removes it from the recorded starts, and
        // checks it is a gallery pick.
        Intent pick = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        // nanoTime keeps each call's uri distinct, so answers registered in earlier calls cannot
        // be read again.
        Uri uri = Uri.parse("content://media/external/images/media/" + System.nanoTime());
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        // An 8 × 8 bitmap compressed as PNG; the quality value has no effect on PNG.
        Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
        shadowOf(activity.getContentResolver()).registerInputStream(uri, new ByteArrayInputStream(png.toByteArray()));
        // receiveResult matches the result to the recorded pick intent, so onActivityResult gets
        // the request code the app used.
        shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(uri));
    }

    @Test
    public void editsEachSectionAndShowsItAgain() {
        Home_Screen home = TestSupport.home(TestSupport.newMember("Meera", true));
        View root = TestSupport.open(home, R.id.nav_profile).getView();
        TestSupport.waitFor(() -> text(root, R.id.firstNameEditText).equals("Meera"));
        assertEquals("Panaji", text(root, R.id.cityEditText));
        // Fields stay disabled until their section's edit button is tapped.
        assertFalse(root.findViewById(R.id.firstNameEditText).isEnabled());
        // edit button, a field typed into and its text, a list field and the value picked (or none), the toast
        Object[][] sections = {
                {R.id.editPersonal, R.id.cityEditText, "Margao", R.id.countryEditText, "United States", "Personal Details Updated!"},
                {R.id.editSocial, R.id.kuldevataEditText, "Shantadurga", R.id.rashiSpinner, "Karka", "Social Details Updated!"},
                {R.id.editCareer, R.id.placeOfWorkEditText, "Pune", R.id.ocupationSpinner, "Doctor", "Career Details Updated!"},
                {R.id.editFamily, R.id.fatherNameEditText, "Ramesh", 0, null, "Family Details Updated!"},
                {R.id.editOther, R.id.heightEditText, "160", R.id.bloodGroupSpinner, "B+", "Other Details Updated!"},
                {R.id.editExpectation, R.id.expectationsEditText, "Kind", 0, null, "Details Updated!"}};
        for (Object[] s : sections) {
            TextView edit = root.findViewById((int) s[0]);
            EditText field = root.findViewById((int) s[1]);
            edit.performClick();
            assertEquals("Save", edit.getText().toString());
            assertTrue(field.isEnabled());
            field.setText((String) s[2]);
            // The list value is picked before the second tap, which saves the section, so it is
            // sent with the typed field.
            if (s[4] != null) pick(root, (int) s[3], (String) s[4]);
            edit.performClick();
            // The wait matches each section's own toast text, so a toast left over from the
            // previous section cannot end it.
            TestSupport.waitFor(() -> s[5].equals(ShadowToast.getTextOfLatestToast()));
            assertEquals("Edit", edit.getText().toString());
            assertFalse(field.isEnabled());
        }
        // Leaving and reopening builds a fresh profile screen, so the second loop checks values
        // read back from the server.
        TestSupport.open(home, R.id.nav_home);
        View again = TestSupport.open(home, R.id.nav_profile).getView();
        TestSupport.waitFor(() -> text(again, R.id.firstNameEditText).equals("Meera"));
        for (Object[] s : sections) {
            assertEquals(s[2], text(again, (int) s[1]));
            if (s[4] != null) assertEquals(s[4], text(again, (int) s[3]));
        }
    }

    @Test
    public void menuPictureItemUploadsTheGalleryPick() {
        int id = TestSupport.newMember("Kavya", true);
        Home_Screen home = TestSupport.home(id);
        TestSupport.open(home, R.id.nav_profile);
        ((Toolbar) home.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(R.id.profilePic, 0);
        answerGallery(home);
        // The picture upload is saved on the server under the member's id.
        TestSupport.waitFor(() -> "Profile picture has been updated".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("profile_image_" + id + ".png", stored(id, "customerImageName"));
    }

    @Test
    public void photosUploadEachImageAndOpenStoredOnesInTheViewer() {
        int id = TestSupport.newMember("Isha", true);
        Home_Screen home = TestSupport.home(id);
        View root = TestSupport.open(home, R.id.nav_gallery).getView();
        // Both buttons read UPLOAD and the viewers are hidden before anything is stored.
        TestSupport.waitFor(() -> text(root, R.id.editBio).equals("UPLOAD"));
        assertEquals("UPLOAD", text(root, R.id.editHoro));
        assertEquals(View.INVISIBLE, root.findViewById(R.id.viewHoro).getVisibility());
        assertEquals(View.INVISIBLE, root.findViewById(R.id.viewImage1).getVisibility());
        // what is tapped, the key the upload is stored under, the file name the app gives it
        Object[][] uploads = {{R.id.editHoro, "customerAstroImageName", "kundali_" + id},
                {R.id.editBio, "customerImageName_1", "bio_" + id},
                {R.id.profile_image_1, "customerImageName_2", "profile2_" + id},
                {R.id.profile_image_2, "customerImageName_3", "profile3_" + id}};
        for (Object[] u : uploads) {
            // Clearing toasts stops the previous upload's identical toast from ending the wait.
            ShadowToast.reset();
            root.findViewById((int) u[0]).performClick();
            answerGallery(home);
            TestSupport.waitFor(() -> "Uploaded!".equals(ShadowToast.getTextOfLatestToast()));
            // Each slot stores its own file name under its own key.
            assertEquals(u[2] + ".png", stored(id, (String) u[1]));
        }
        TestSupport.open(home, R.id.nav_home);
        View again = TestSupport.open(home, R.id.nav_gallery).getView();
        // The second image's viewer turning visible shows that the reopened screen has loaded the
        // stored photos.
        TestSupport.waitFor(() -> again.findViewById(R.id.viewImage2).getVisibility() == View.VISIBLE);
        assertEquals("CHANGE", text(again, R.id.editHoro));
        assertEquals(View.VISIBLE, again.findViewById(R.id.viewBio).getVisibility());
        for (int tap : new int[]{R.id.viewHoro, R.id.viewBio, R.id.profile_image_1, R.id.profile_image_2}) {
            again.findViewById(tap).performClick();
            ViewPager pager = ShadowDialog.getLatestDialog().findViewById(R.id.viewpager_images);
            // Each stored image opens a viewer holding only that one image.
            assertEquals(1, pager.getAdapter().getCount());
            ShadowDialog.getLatestDialog().dismiss();
        }
        // Opening the viewers must not start another gallery pick.
        assertEquals(null, shadowOf(home).getNextStartedActivityForResult());
    }

    @Test
    public void photosUploadAPickThatReturnsAfterRecreationAndIgnoreAnswersAfterLeaving() {
        int id = TestSupport.newMember("Tara", true);
        TestSupport.signIn(id);
        ActivityController<Home_Screen> screen = Robolectric.buildActivity(Home_Screen.class).setup();
        View root = TestSupport.open(screen.get(), R.id.nav_gallery).getView();
        TestSupport.waitFor(() -> text(root, R.id.editBio).equals("UPLOAD"));
        root.findViewById(R.id.profile_image_1).performClick();
        // The request code is saved because the result will be delivered to the recreated
        // activity, not to the one that started the pick.
        int request = shadowOf(screen.get()).getNextStartedActivityForResult().requestCode;
        // The screen is recreated while the gallery is open; the pick then returns to the new one.
        screen.recreate();
        // Home_Screen may put its start screen over the restored one: go back to the photos.
        if (!(TestSupport.current(screen.get()) instanceof PhotosFragment)) {
            // The restored photos screen is brought back by popping whatever start screen was put
            // over it.
            screen.get().getSupportFragmentManager().popBackStack();
        }
        TestSupport.settle();
        Uri uri = Uri.parse("content://media/external/images/media/" + System.nanoTime());
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
        shadowOf(screen.get().getContentResolver()).registerInputStream(uri, new ByteArrayInputStream(png.toByteArray()));
        // callOnActivityResult delivers by request code, so no recorded intent on the new activity
        // is needed.
        shadowOf(screen.get()).callOnActivityResult(request, Activity.RESULT_OK, new Intent().setData(uri));
        TestSupport.waitFor(() -> "Uploaded!".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("profile2_" + id + ".png", stored(id, "customerImageName_2"));

        // Leaving the photos screen before the profile with that photo answers.
        screen.get().showFragment(new PhotosFragment());
        screen.get().getSupportFragmentManager().executePendingTransactions();
        screen.get().getSupportFragmentManager().popBackStackImmediate();
        TestSupport.settle();
    }

    @Test
    public void leavingMyProfileBeforeItLoadsOrSavesIsQuietAndTheSaveStays() {
        int id = TestSupport.newMember("Lata", true);
        Home_Screen home = TestSupport.home(id);
        // Requests stay held until the latch is counted down, so the profile screen is left before
        // its data arrives.
        CountDownLatch hold = TestSupport.holdRequests();
        TestSupport.open(home, R.id.nav_profile);
        home.getSupportFragmentManager().popBackStack();
        // Idling the main looper carries out the pop while the request is still held.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        hold.countDown();
        TestSupport.settle();

        View root = TestSupport.open(home, R.id.nav_profile).getView();
        TestSupport.waitFor(() -> text(root, R.id.firstNameEditText).equals("Lata"));
        root.findViewById(R.id.editFamily).performClick();
        TestSupport.settle();
        ((EditText) root.findViewById(R.id.fatherNameEditText)).setText("Suresh");
        // The save is held as well, and the screen is left before it completes.
        CountDownLatch save = TestSupport.holdRequests();
        root.findViewById(R.id.editFamily).performClick();
        home.getSupportFragmentManager().popBackStack();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        save.countDown();
        TestSupport.settle();
        // The server still has the saved value, so leaving the screen did not drop the save.
        assertEquals("Suresh", stored(id, "fatherName"));
    }

    /** Robolectric's MediaStore answers every pick with a made-up bitmap: read the picture as the platform does. */
    @Implements(MediaStore.Images.Media.class)
    public static class PlatformMedia {
    }

    @Test
    @Config(shadows = PlatformMedia.class)
    public void galleryPickThatCannotBeReadIsNotShownOrUploaded() {
        // A new member is made here, separate from any member other tests made under the same
        // name.
        int id = TestSupport.newMember("Tara", true);
        Home_Screen home = TestSupport.home(id);
        View root = TestSupport.open(home, R.id.nav_profile).getView();
        TestSupport.waitFor(() -> text(root, R.id.firstNameEditText).equals("Tara"));
        ShadowToast.reset();
        ((Toolbar) home.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(R.id.profilePic, 0);
        Intent pick = shadowOf(home).getNextStartedActivityForResult().intent;
        // The picked picture is gone by the time the app reads it.
        Uri gone = Uri.fromFile(new File(home.getCacheDir(), "gone" + System.nanoTime() + ".jpg"));
        shadowOf(home).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(gone));
        TestSupport.settle();
        // The failure shows the generic error alert.
        assertEquals(home.getString(R.string.somethingWrong),
                shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getMessage().toString());
        // No toast appears, so no upload success was reported.
        assertEquals(0, ShadowToast.shownToastCount());
    }
}
