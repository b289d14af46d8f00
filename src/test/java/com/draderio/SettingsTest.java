/*
 * Robolectric tests of the Settings screen opened from Home_Screen's drawer, run against the local
 * server that TestSupport starts. Each test signs up a member of its own, so a changed password or
 * visibility flag never reaches another test. Actions are taps on real views. Results are checked
 * on screen through field errors, toasts and dialogs, and also by calling the server directly with
 * login and user_details. Background requests finish while waitFor keeps idling the main looper.
 */
package com.draderio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import androidx.appcompat.widget.SwitchCompat;

import app.model.Profile;
import app.net.AppUtils2;

import com.draderio.Activities.Home_Screen;
import com.google.gson.JsonParser;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
    /**
     * startServer returns early once the host property is set, so the server is started only once
     * per run even with several test classes.
     */
    @BeforeClass
    public static void server() {
        TestSupport.startServer();
    }

    /** Signs the member in, starts Home_Screen and opens Settings from the drawer. */
    private static View settings(int id) {
        View root = TestSupport.open(TestSupport.home(id), R.id.settings).getView();
        // showProfile has been read once the spinner goes
        TestSupport.waitFor(() -> root.findViewById(R.id.progressBar_Loading).getVisibility() == View.GONE);
        return root;
    }

    /** Opens the change-password dialog, fills it and taps its update button; returns the dialog. */
    private static Dialog changePassword(View root, String old, String fresh, String confirm) {
        root.findViewById(R.id.changePassword).performClick();
        // The latest dialog is the one the changePassword click has just shown.
        Dialog dialog = ShadowDialog.getLatestDialog();
        String[] values = {old, fresh, confirm};
        int[] ids = {R.id.oldPasswordEditText, R.id.newPasswordEditText, R.id.newPasswordConfirmEditText};
        // The values and ids arrays pair up by index as old, new, then confirm.
        for (int i = 0; i < 3; i++) ((EditText) dialog.findViewById(ids[i])).setText(values[i]);
        dialog.findViewById(R.id.update).performClick();
        return dialog;
    }

    /**
     * This returns null when the field carries no error, which lets a test assertNull on it.
     */
    private static String error(Dialog dialog, int id) {
        CharSequence error = ((EditText) dialog.findViewById(id)).getError();
        return error == null ? null : error.toString();
    }

    /**
     * The reply holds "data" on success and "Password does not match" when the password is wrong,
     * which are the two cases the tests look for.
     */
    private static String login(int id, String password) {
        return TestSupport.call("login/", "{\"username\":\"" + TestSupport.signIn(id).getEmailId()
                + "\",\"password\":\"" + password + "\"}");
    }

    /** Taps a button of the confirmation dialog; its handler runs from the main looper. */
    private static void answer(int button) {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String stored(int id, String field) {
        // This reads the field from the first element of the data array in the user_details reply.
        return JsonParser.parseString(TestSupport.call("user_details/" + id, null)).getAsJsonObject()
                .getAsJsonArray("data").get(0).getAsJsonObject().get(field).getAsString();
    }

    @Test
    public void changesThePassword() {
        int id = TestSupport.newMember("Neha", true);
        // register signs up every member with the password test1234.
        Dialog dialog = changePassword(settings(id), "test1234", "secret99", "secret99");
        TestSupport.waitFor(() -> "Password has been changed".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(dialog.isShowing());
        assertTrue(login(id, "secret99").contains("\"data\""));
        // After the change, the old password must fail.
        assertTrue(login(id, "test1234").contains("Password does not match"));
    }

    @Test
    public void refusesEmptyMismatchedOrWrongPasswords() {
        int id = TestSupport.newMember("Pooja", true);
        View root = settings(id);
        String required = root.getContext().getString(R.string.error_field_required);
        Dialog empty = changePassword(root, "", "", "");
        assertEquals(required, error(empty, R.id.oldPasswordEditText));
        assertEquals(required, error(empty, R.id.newPasswordEditText));
        assertEquals(required, error(empty, R.id.newPasswordConfirmEditText));
        // A failed check on the client keeps the dialog open, so it is cancelled before the next
        // attempt opens a new one.
        assertTrue(empty.isShowing());
        empty.findViewById(R.id.cancel).performClick();

        Dialog mismatch = changePassword(root, "test1234", "secret99", "secret98");
        assertEquals(root.getContext().getString(R.string.passwordMatch), error(mismatch, R.id.newPasswordConfirmEditText));
        // A mismatch flags only the confirm field.
        assertNull(error(mismatch, R.id.oldPasswordEditText));
        assertTrue(mismatch.isShowing());
        mismatch.findViewById(R.id.cancel).performClick();

        Dialog wrong = changePassword(root, "wrong123", "secret99", "secret99");
        // A wrong old password passes the client checks and is refused by the server, so the
        // dialog closes with a toast while the stored password stays as it was.
        TestSupport.waitFor(() -> "Old password does not match".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(wrong.isShowing());
        assertTrue(login(id, "test1234").contains("\"data\""));
        assertTrue(login(id, "secret99").contains("Password does not match"));
    }

    @Test
    public void visibilitySwitchReadsAndPostsShowProfile() {
        int id = TestSupport.newMember("Ritu", true);
        SwitchCompat hidden = settings(id).findViewById(R.id.disableAccount);
        assertTrue(hidden.isShown());
        // The switch is checked when the profile is hidden, so a stored showProfile of Y shows as
        // unchecked.
        assertFalse(hidden.isChecked());
        // Cancelling the confirmation puts the switch back and posts nothing.
        hidden.performClick();
        answer(AlertDialog.BUTTON_NEGATIVE);
        assertFalse(hidden.isChecked());
        assertEquals("Y", stored(id, "showProfile"));
        hidden.performClick();
        answer(AlertDialog.BUTTON_POSITIVE);
        // The post runs in the background, so the test polls the server until it answers N.
        TestSupport.waitFor(() -> stored(id, "showProfile").equals("N"));

        // Reopening Settings reads N back, so the switch now starts checked.
        SwitchCompat again = settings(id).findViewById(R.id.disableAccount);
        assertTrue(again.isChecked());
        again.performClick();
        answer(AlertDialog.BUTTON_POSITIVE);
        TestSupport.waitFor(() -> stored(id, "showProfile").equals("Y"));
    }

    @Test
    public void failedLoadSaysSoAndHidesTheSpinner() {
        int id = TestSupport.newMember("Gita", true);
        Home_Screen home = TestSupport.home(id);
        // The stored login now names a member the server does not know, so the load gets a 404.
        Profile gone = TestSupport.signIn(id);
        // Integer.MAX_VALUE is not the id of any registered member.
        gone.setPk(Integer.MAX_VALUE);
        AppUtils2.saveLoginDetails(TestSupport.context(), gone);
        // Settings is opened only after the login is saved, so its load uses the changed pk.
        View root = TestSupport.open(home, R.id.settings).getView();
        String wrong = home.getString(R.string.somethingWrong);
        TestSupport.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && wrong.equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString()));
        // The spinner is hidden on failure too, not only on success.
        assertEquals(View.GONE, root.findViewById(R.id.progressBar_Loading).getVisibility());
    }
}
