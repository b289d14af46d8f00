/*
 * Robolectric tests of the step-by-step sign-up in New_Registration, where each step is a
 * fragment: landing, Welcome, Personal, Confirm, Career, Social, Other, Family, About and More.
 * Helpers act on whichever fragment is current: they type into fields, pick from dropdown dialogs,
 * and answer the picker activities a step starts. Results are checked against the member record
 * the server returns from "user_details". The activity under test lives in the reg field and is
 * replaced by every start. New_Registration.profile is static and shared across steps and tests.
 * Many actions finish asynchronously, which is why the helpers wait on the main looper and on
 * TestSupport.waitFor.
 */
package com.draderio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import app.fragments.AboutDetailsFragment;
import app.fragments.CareerDetailsFragment;
import app.fragments.ConfirmBasicFragment;
import app.fragments.FamilyDetailsFragment;
import app.fragments.MoreDetailsFragment;
import app.fragments.OtherDetailsFragment;
import app.fragments.PersonalDetailsFragment;
import app.fragments.RegisterLandingFragment;
import app.fragments.SocialDetailsFragment;
import app.fragments.WelcomeDetailsFragment;
import app.model.Profile;
import app.net.ApiEndpoints;
import app.net.AppUtils2;

import com.draderio.Activities.Login;
import com.draderio.Activities.New_Registration;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.time.Duration;

import javax.imageio.ImageIO;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class RegistrationTest {
    @BeforeClass
    public static void server() {
        TestSupport.startServer();
    }

    /**
     * Every helper that reads views goes through this field, so after start or resume they all act
     * on the newest activity.
     */
    private New_Registration reg;

    /** Login's Register button, then the New_Registration it starts. */
    private void openFromLogin() {
        Login login = Robolectric.buildActivity(Login.class).setup().get();
        login.findViewById(R.id.register).performClick();
        start(shadowOf(login).getNextStartedActivity());
    }

    /**
     * Checks that the intent targets New_Registration, builds the activity, then idles the main
     * looper so the first fragment transaction has run before anything is looked up.
     */
    private void start(Intent intent) {
        assertEquals(New_Registration.class.getName(), intent.getComponent().getClassName());
        reg = Robolectric.buildActivity(New_Registration.class, intent).setup().get();
        idle();
    }

    /**
     * Advances the main looper by one second, which runs tasks that were posted or delayed up to
     * that point.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    /**
     * The step on show is whatever fragment TestSupport.current reports for reg, so every helper
     * works on the latest step.
     */
    private Fragment frag() {
        return TestSupport.current(reg);
    }

    /**
     * Waits for both the fragment type and its view, because v() reads through getView() and needs
     * it to be non-null.
     */
    private void waitStep(Class<?> type) {
        TestSupport.waitFor(() -> type.isInstance(frag()) && frag().getView() != null);
        idle();
    }

    /**
     * The caller chooses T. If the view has another type, the assignment fails with a
     * ClassCastException.
     */
    @SuppressWarnings("unchecked")
    private <T extends View> T v(int id) {
        return (T) frag().getView().findViewById(id);
    }

    private void type(int id, String text) {
        ((EditText) v(id)).setText(text);
    }

    private void save() {
        v(R.id.saveContinue).performClick();
    }

    /** Taps the field and the option in its list (retrying until the list has loaded). */
    private void pick(int id, String option) {
        // Each attempt opens a new dialog. When the option is missing, for example because the
        // list is still loading, the dialog is dismissed and false returned, so waitFor tries
        // again.
        TestSupport.waitFor(() -> {
            v(id).performClick();
            Dialog dialog = ShadowDialog.getLatestDialog();
            RecyclerView list = dialog.findViewById(R.id.recyclerView);
            // A RecyclerView creates row views only during layout. Measuring it 480 wide and up to
            // 5000 high binds enough rows to find the option among its children.
            list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(5000, View.MeasureSpec.AT_MOST));
            list.layout(0, 0, 480, list.getMeasuredHeight());
            for (int i = 0; i < list.getChildCount(); i++) {
                View row = list.getChildAt(i);
                if (((TextView) row.findViewById(R.id.itemDropdownTextView)).getText().toString().equals(option)) {
                    row.performClick();
                    return true;
                }
            }
            // Closing the unmatched dialog keeps the next attempt from stacking a second list on
            // top of it.
            dialog.dismiss();
            return false;
        });
        idle();
    }

    /** Picks "Other" and types the free text into the dialog it opens. */
    private void pickOther(int id, String text) {
        // Choosing "Other" opens a second dialog for free text. Done copies that text into the
        // field, which the assert checks.
        pick(id, "Other");
        Dialog other = ShadowDialog.getLatestDialog();
        ((EditText) other.findViewById(R.id.otherSelected)).setText(text);
        other.findViewById(R.id.doneTextView).performClick();
        assertEquals(text, ((EditText) v(id)).getText().toString());
    }

    /** Plays the picker: answers the activity the step started for a result. */
    private void answer(int button, Intent data) {
        // The button starts an activity for result. receiveResult sends RESULT_OK and the data
        // back to the activity, as the camera or gallery app would.
        v(button).performClick();
        Intent started = shadowOf(reg).getNextStartedActivityForResult().intent;
        shadowOf(reg).receiveResult(started, Activity.RESULT_OK, data);
        idle();
    }

    /** A gallery pick: the image bytes are served for a content uri. */
    private void gallery(int button, String name) throws Exception {
        // Encodes an 8x8 PNG and serves it from the shadow content resolver for a content uri.
        // Each read gets a new stream over the same bytes, and the name keeps the uris of
        // different uploads apart.
        BufferedImage image = new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(image, "png", png);
        Uri uri = Uri.parse("content://media/external/images/media/" + name);
        shadowOf(reg.getContentResolver()).registerInputStreamSupplier(uri,
                () -> new ByteArrayInputStream(png.toByteArray()));
        answer(button, new Intent().setData(uri));
    }

    /**
     * Returns the first entry of the "data" array in the server's user_details reply.
     */
    private static JsonObject member(int id) {
        return JsonParser.parseString(TestSupport.call("user_details/" + id, null)).getAsJsonObject()
                .getAsJsonArray("data").get(0).getAsJsonObject();
    }

    /**
     * Returns null when no error is set on the field, so tests can assert a field was left
     * unflagged.
     */
    private static String error(View field) {
        CharSequence error = ((EditText) field).getError();
        return error == null ? null : error.toString();
    }

    private void assertRequired(int... ids) {
        for (int id : ids) {
            // The resource entry name is used as the assertion message, so a failure names the
            // field that is missing its error.
            assertEquals(reg.getResources().getResourceEntryName(id), "This field is required", error(v(id)));
        }
    }

    /** Welcome and Personal details filled in, up to the Confirm step. */
    private void basicDetails(String email, String mobile) {
        // Goes from landing through Welcome and Personal, and stops on Confirm with the basic
        // details typed in.
        openFromLogin();
        assertTrue(frag() instanceof RegisterLandingFragment);
        v(R.id.continueRegister).performClick();
        waitStep(WelcomeDetailsFragment.class);
        type(R.id.firstNameEditText, "Meera");
        type(R.id.phoneNoEditText, mobile);
        type(R.id.emailIdEditText, email);
        type(R.id.passwordEditText, "secret99");
        save();
        waitStep(PersonalDetailsFragment.class);

        v(R.id.dobEditText).performClick();
        DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
        long max = date.getDatePicker().getMaxDate();
        // The picker's max date must be about now, within a minute, so a birth date in the future
        // cannot be picked.
        assertTrue(max <= System.currentTimeMillis() && max > System.currentTimeMillis() - 60000);
        // DatePicker months are zero-based, so month 2 is March, which the field shows as
        // "1996-03-07".
        date.getDatePicker().updateDate(1996, 2, 7);
        date.getButton(DatePickerDialog.BUTTON_POSITIVE).performClick();
        idle();
        v(R.id.tobEditText).performClick();
        TimePickerDialog time = (TimePickerDialog) ShadowDialog.getLatestDialog();
        time.updateTime(21, 5);
        time.getButton(TimePickerDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals("1996-03-07", ((EditText) v(R.id.dobEditText)).getText().toString());
        // Minutes are not zero-padded: 21 and 5 become "21:5".
        assertEquals("21:5", ((EditText) v(R.id.tobEditText)).getText().toString());
        pick(R.id.genderSpinner, "Female");
        pick(R.id.countryEditText, "India");
        type(R.id.birthPlaceEditText, "Mangaluru");
        type(R.id.cityEditText, "Panaji");
        type(R.id.stateEditText, "Goa");
        save();
        waitStep(ConfirmBasicFragment.class);
    }

    /**
     * Takes the last nine digits of nanoTime, so emails and mobile numbers differ from one run to
     * the next and from each other. For example, "7" plus a tag gives a mobile of up to ten
     * digits.
     */
    private static String unique() {
        return String.valueOf(System.nanoTime() % 1000000000L);
    }

    @Test
    public void registersNewMemberStepByStep() throws Exception {
        String tag = unique();
        String email = "meera" + tag + "@test.example";
        basicDetails(email, "7" + tag);
        // Each Confirm row is a label cell and a value cell. Only gender and date of birth are
        // listed.
        TableLayout table = v(R.id.basicDetailstbl);
        StringBuilder shown = new StringBuilder();
        for (int i = 0; i < table.getChildCount(); i++) {
            TableRow row = (TableRow) table.getChildAt(i);
            shown.append(((TextView) row.getChildAt(0)).getText()).append('=')
                    .append(((TextView) row.getChildAt(1)).getText()).append(';');
        }
        assertEquals("Gender=Female;Date of Birth=1996-03-07;", shown.toString());
        // Confirm creates the member on the server. The pk then read from the static profile is
        // the id used for every later check.
        v(R.id.confirm).performClick();
        waitStep(CareerDetailsFragment.class);
        int id = New_Registration.profile.getPk();
        JsonObject m = member(id);
        assertEquals("Meera|" + email + "|7" + tag + "|1996-03-07|21:5|Female|Mangaluru|Panaji|Goa|India|done",
                String.join("|", m.get("customerName").getAsString(), m.get("emailId").getAsString(),
                        m.get("mobile").getAsString(), m.get("DOB").getAsString(), m.get("TOB").getAsString(),
                        m.get("genderType").getAsString(), m.get("birthPlace").getAsString(),
                        m.get("city").getAsString(), m.get("state").getAsString(), m.get("country").getAsString(),
                        m.get("step1").getAsString()));

        pickOther(R.id.highestQualificationEditText, "M.Sc.");
        pick(R.id.ocupationSpinner, "Engineer");
        pick(R.id.employedInSpinner, "Government");
        pick(R.id.annualIncomeEditText, "6-10 Lakh");
        type(R.id.placeOfWorkEditText, "Pune");
        // Ticking the NRI box is stored as "Y".
        v(R.id.nriCheckbox).performClick();
        save();
        waitStep(SocialDetailsFragment.class);

        type(R.id.religionEditText, "Hindu");
        pick(R.id.maritalStatusSpinner, "Never Married");
        pick(R.id.motherTongueSpinner, "Konkani");
        pick(R.id.subCasteEditText, "Saraswat");
        pick(R.id.gotraEditText, "Atri");
        pick(R.id.rashiSpinner, "Tula");
        type(R.id.kuldevataEditText, "Shanta Durga");
        type(R.id.languageKnwonEditText, "Konkani, English");
        save();
        waitStep(OtherDetailsFragment.class);

        pick(R.id.bloodGroupSpinner, "B+");
        type(R.id.heightEditText, "160");
        type(R.id.weightEditText, "55");
        pick(R.id.complexionSpinner, "Wheatish");
        pick(R.id.smokingHabitsSpinner, "No");
        pick(R.id.drinkingHabitsSpinner, "Occasionally");
        pick(R.id.foodHabitsSpinner, "Vegetarian");
        save();
        waitStep(FamilyDetailsFragment.class);

        type(R.id.fatherNameEditText, "Raghu");
        type(R.id.fatherPhoneNoEditText, "9111111111");
        type(R.id.motherNameEditText, "Sita");
        save();
        waitStep(AboutDetailsFragment.class);

        type(R.id.aboutYourselfEditText, "I like music.");
        // The "1", "2" and "3" prefixes give each upload its own uri.
        gallery(R.id.galleryImageBtn, "1" + tag);
        save();
        waitStep(MoreDetailsFragment.class);

        type(R.id.expectationsEditText, "Kind and honest");
        gallery(R.id.uploadKundaliBtn, "2" + tag);
        gallery(R.id.uploadBioBtn, "3" + tag);
        assertEquals("Uploaded", ((TextView) v(R.id.uploadBiotv)).getText().toString());
        v(R.id.register).performClick();
        // Register ends with the bank-details dialog. It is the dialog that has an update button,
        // and the test waits until it is showing.
        TestSupport.waitFor(() -> ShadowDialog.getLatestDialog() != null
                && ShadowDialog.getLatestDialog().findViewById(R.id.update) != null
                && ShadowDialog.getLatestDialog().isShowing());
        Dialog bank = ShadowDialog.getLatestDialog();
        assertEquals(reg.getString(R.string.bankDetailsMessage),
                ((TextView) bank.findViewById(R.id.title)).getText().toString());
        bank.findViewById(R.id.update).performClick();
        assertEquals(Login.class.getName(), shadowOf(reg).getNextStartedActivity().getComponent().getClassName());

        m = member(id);
        // Each pair is a server field and its expected value. The mother's phone was left empty
        // and is stored as "". Image names are built from the member id.
        String[][] expected = {{"qualification", "M.Sc."}, {"occupation", "Engineer"},
                {"employedInId", "Government"}, {"annual_income", "6-10 Lakh"}, {"working_city", "Pune"},
                {"NRI", "Y"}, {"ethnicity", "Hindu"}, {"maritalStatus", "Never Married"},
                {"motherTongue", "Konkani"}, {"subCaste", "Saraswat"}, {"gotra", "Atri"}, {"rashi", "Tula"},
                {"kuldevat", "Shanta Durga"}, {"languagesknown", "Konkani, English"}, {"bloodGroup", "B+"},
                {"height", "160"}, {"weight", "55"}, {"complexion", "Wheatish"}, {"smoking", "No"},
                {"drinking", "Occasionally"}, {"foodhabits", "Vegetarian"}, {"fatherName", "Raghu"},
                {"fatherPhoneNo", "9111111111"}, {"motherName", "Sita"}, {"motherPhoneNo", ""},
                {"aboutMe", "I like music."}, {"brideGroomExpectation", "Kind and honest"},
                {"customerImageName", "profile_image_" + id + ".png"},
                {"customerAstroImageName", "kundali_" + id + ".png"}, {"customerImageName_1", "bio_" + id + ".png"}};
        for (String[] e : expected) {
            assertEquals(e[0], e[1], m.get(e[0]).getAsString());
        }
        // Steps 1 to 7 are done after registering. Step 8 is set by payment, as PaymentTest
        // checks.
        for (int step = 1; step <= 7; step++) {
            assertEquals("step" + step, "done", m.get("step" + step).getAsString());
        }
        // The profile photo must be downloadable from the uploads location under its stored name.
        try (InputStream photo = new URL(ApiEndpoints.uploadsUrl + "profile_image_" + id + ".png").openStream()) {
            assertTrue(photo.readAllBytes().length > 0);
        }

        // Signing in afterwards shows the bank-details dialog.
        signIn(email, "secret99");
        // Waits for a dialog other than the one from registration, so the check reads the dialog
        // shown by signing in.
        TestSupport.waitFor(() -> ShadowDialog.getLatestDialog() != bank
                && ShadowDialog.getLatestDialog().findViewById(R.id.title) != null);
        assertEquals(reg.getString(R.string.bankDetailsMessage),
                ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.title)).getText().toString());
    }

    /**
     * Only clicks Login. The outcome arrives asynchronously, so callers wait for it themselves.
     */
    private static Login signIn(String username, String password) {
        Login login = Robolectric.buildActivity(Login.class).setup().get();
        ((EditText) login.findViewById(R.id.usernameEditText)).setText(username);
        ((EditText) login.findViewById(R.id.passwordEditText)).setText(password);
        login.findViewById(R.id.login).performClick();
        return login;
    }

    @Test
    public void confirmShowsRefusalsAndEditGoesBack() {
        // The server is expected to already have this email, so Confirm is refused with
        // userAlreadyExist.
        basicDetails("PAID@example.com", "7" + unique());
        v(R.id.confirm).performClick();
        assertEquals(reg.getString(R.string.userAlreadyExist), message());
        ShadowAlertDialog.getLatestAlertDialog().dismiss();

        // Only the static profile is changed, not the form: a new email gets past the duplicate
        // check and an empty city triggers the mandatory-fields message. This shows Confirm checks
        // the profile itself.
        New_Registration.profile.setEmailId("free" + unique() + "@test.example");
        New_Registration.profile.setCity("");
        v(R.id.confirm).performClick();
        assertEquals("All fields are mandatory", message());
        assertTrue(frag() instanceof ConfirmBasicFragment);

        // Edit goes back to Personal, and the city typed earlier is still in the field.
        v(R.id.edit).performClick();
        waitStep(PersonalDetailsFragment.class);
        assertEquals("Panaji", ((EditText) v(R.id.cityEditText)).getText().toString());
    }

    /** Waits for the message dialog (AppUtils.showMessageDialog) and returns its text. */
    private static String message() {
        // Waits until an alert dialog is showing and has a message, then returns that message.
        TestSupport.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && ShadowAlertDialog.getLatestAlertDialog().isShowing()
                && shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage() != null);
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }

    /** Opens New_Registration as Login resumes it, with the given steps done. */
    private void resume(int stepsDone) {
        // Index 0 is unused. Indices 1 to stepsDone are "done" and the rest stay null, and only
        // steps 1 to 6 are passed on. For example, resume(4) marks steps 1 to 4 and opens Family.
        Profile profile = new Profile();
        String[] steps = new String[8];
        for (int i = 1; i <= stepsDone; i++) {
            steps[i] = "done";
        }
        profile.setStep1(steps[1]);
        profile.setStep2(steps[2]);
        profile.setStep3(steps[3]);
        profile.setStep4(steps[4]);
        profile.setStep5(steps[5]);
        profile.setStep6(steps[6]);
        start(new Intent(TestSupport.context(), New_Registration.class).putExtra("callFrom", "login")
                .putExtra("profile", profile));
    }

    @Test
    public void eachStepRequiresItsFields() {
        openFromLogin();
        v(R.id.continueRegister).performClick();
        // Saving an empty Welcome flags all four of its fields. Minimal values, such as "a@b" for
        // the email, are then enough to move on.
        waitStep(WelcomeDetailsFragment.class);
        save();
        idle();
        assertRequired(R.id.firstNameEditText, R.id.phoneNoEditText, R.id.emailIdEditText, R.id.passwordEditText);
        assertTrue(frag() instanceof WelcomeDetailsFragment);
        type(R.id.firstNameEditText, "A");
        type(R.id.phoneNoEditText, "1");
        type(R.id.emailIdEditText, "a@b");
        type(R.id.passwordEditText, "p");
        save();
        waitStep(PersonalDetailsFragment.class);
        save();
        idle();
        assertRequired(R.id.dobEditText, R.id.birthPlaceEditText, R.id.cityEditText, R.id.stateEditText,
                R.id.countryEditText);
        // Time of birth and gender are optional on Personal and get no error.
        assertNull(error(v(R.id.tobEditText)));
        assertNull(error(v(R.id.genderSpinner)));
        assertTrue(frag() instanceof PersonalDetailsFragment);

        // resume(i + 1) opens SAVED_STEPS[i]. An empty save must flag that step's STEP_FIELDS[i]
        // and stay on the step.
        for (int i = 0; i < 4; i++) {
            resume(i + 1);
            waitStep(SAVED_STEPS[i]);
            save();
            idle();
            assertRequired(STEP_FIELDS[i]);
            assertTrue(SAVED_STEPS[i].isInstance(frag()));
        }
        // After the loop the Family step is on show, and the mother's name is optional there.
        assertNull(error(v(R.id.motherNameEditText)));

        // About needs both the text and a photo.
        resume(5);
        waitStep(AboutDetailsFragment.class);
        save();
        idle();
        // With text but no photo, About must stay on the step and hide its spinner again.
        assertRequired(R.id.aboutYourselfEditText);
        type(R.id.aboutYourselfEditText, "Hello");
        save();
        idle();
        assertEquals(View.GONE, v(R.id.progressBar_Loading).getVisibility());
        assertTrue(frag() instanceof AboutDetailsFragment);

        resume(6);
        waitStep(MoreDetailsFragment.class);
        // More has no save button; Register runs its check, and the expectations field is
        // required.
        v(R.id.register).performClick();
        idle();
        assertRequired(R.id.expectationsEditText);
        assertEquals(View.GONE, v(R.id.progressBar_Loading).getVisibility());
    }

    @Test
    public void signInResumesAtNextStepWithCameraPhotoAndNoImages() {
        // Sign-in is expected to resume this registered member at About, as the later waitStep
        // requires.
        int id = TestSupport.register("Kavya", 5);
        JsonObject before = member(id);
        Login login = signIn(before.get("mobile").getAsString(), "test1234");
        // Login starts New_Registration only after the server replies. peek waits without
        // consuming the intent, which get then takes.
        TestSupport.waitFor(() -> shadowOf(login).peekNextStartedActivity() != null);
        start(shadowOf(login).getNextStartedActivity());
        waitStep(AboutDetailsFragment.class);
        assertEquals(id, New_Registration.profile.getPk());
        assertEquals(before.get("emailId").getAsString(), New_Registration.profile.getEmailId());
        assertEquals("Kavya", New_Registration.profile.getFirstName());

        type(R.id.aboutYourselfEditText, "Camera shy.");
        // A camera result carries its bitmap under the "data" extra.
        answer(R.id.cameraImageBtn, new Intent().putExtra("data",
                Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888)));
        save();
        waitStep(MoreDetailsFragment.class);
        assertEquals("profile_image_" + id + ".png", member(id).get("customerImageName").getAsString());
        assertEquals("done", member(id).get("step6").getAsString());

        type(R.id.expectationsEditText, "Someone kind");
        v(R.id.register).performClick();
        TestSupport.waitFor(() -> ShadowDialog.getLatestDialog() != null
                && ShadowDialog.getLatestDialog().findViewById(R.id.update) != null);
        JsonObject after = member(id);
        assertEquals("done", after.get("step7").getAsString());
        assertEquals("Camera shy.", after.get("aboutMe").getAsString());
        // No kundali or bio was uploaded, so both image names stay empty.
        assertEquals("", after.get("customerAstroImageName").getAsString());
        assertEquals("", after.get("customerImageName_1").getAsString());
    }

    @Test
    public void landingAndBackFollowTheRegistrationStack() {
        openFromLogin();
        // The landing step's login button goes to Login.
        v(R.id.loginBtn).performClick();
        assertEquals(Login.class.getName(), shadowOf(reg).getNextStartedActivity().getComponent().getClassName());

        openFromLogin();
        v(R.id.continueRegister).performClick();
        waitStep(WelcomeDetailsFragment.class);
        // Back from Welcome pops to landing and keeps the activity. A second back, from landing,
        // starts Login and finishes.
        reg.onBackPressed();
        waitStep(RegisterLandingFragment.class);
        assertFalse(reg.isFinishing());
        reg.onBackPressed();
        assertEquals(Login.class.getName(), shadowOf(reg).getNextStartedActivity().getComponent().getClassName());
        assertTrue(reg.isFinishing());

        // A resumed step is alone on the stack: back goes to Login.
        resume(4);
        // A resumed step is the only entry on the back stack, so back leaves straight away.
        waitStep(FamilyDetailsFragment.class);
        reg.onBackPressed();
        assertEquals(Login.class.getName(), shadowOf(reg).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void recreatedRegistrationKeepsOneStartStep() {
        // Clearing the static profile removes anything left by earlier tests. After recreate, the
        // back stack must hold a single landing entry, not a second copy.
        New_Registration.profile = null;
        ActivityController<New_Registration> controller = Robolectric.buildActivity(New_Registration.class).setup();
        idle();
        reg = controller.recreate().get();
        idle();
        assertEquals(1, reg.getSupportFragmentManager().getBackStackEntryCount());
        assertTrue(frag() instanceof RegisterLandingFragment);
    }

    @Test
    public void lastStepAnswerAfterLeavingTheStepIsIgnored() {
        int id = TestSupport.register("Neha", 6);
        resume(6);
        waitStep(MoreDetailsFragment.class);
        // The profile is replaced with the parsed server record, so Register sends this member's
        // pk.
        New_Registration.profile = AppUtils2.parseCustomer(TestSupport.call("user_details/" + id, null));
        type(R.id.expectationsEditText, "Someone kind");
        v(R.id.register).performClick();
        // Popping the step straight after Register leaves it before the reply arrives. The server
        // must still record step 7.
        reg.getSupportFragmentManager().popBackStack();
        TestSupport.settle();
        assertEquals("done", member(id).get("step7").getAsString());
    }

    /**
     * SAVED_STEPS[i] is the step that resume(i + 1) opens. STEP_FIELDS is parallel to it.
     */
    private static final Class<?>[] SAVED_STEPS = {CareerDetailsFragment.class, SocialDetailsFragment.class,
            OtherDetailsFragment.class, FamilyDetailsFragment.class, AboutDetailsFragment.class};
    /** The fields that each of SAVED_STEPS requires. */
    private static final int[][] STEP_FIELDS = {
            {R.id.highestQualificationEditText, R.id.ocupationSpinner, R.id.employedInSpinner,
                    R.id.annualIncomeEditText, R.id.placeOfWorkEditText},
            {R.id.religionEditText, R.id.maritalStatusSpinner, R.id.motherTongueSpinner, R.id.subCasteEditText,
                    R.id.gotraEditText, R.id.rashiSpinner, R.id.kuldevataEditText, R.id.languageKnwonEditText},
            {R.id.bloodGroupSpinner, R.id.heightEditText, R.id.weightEditText, R.id.complexionSpinner,
                    R.id.smokingHabitsSpinner, R.id.drinkingHabitsSpinner, R.id.foodHabitsSpinner},
            {R.id.fatherNameEditText, R.id.fatherPhoneNoEditText}, {R.id.aboutYourselfEditText}};

    /** Resumes at the step after stepsDone (Career to About), fills it in and waits for its lists. */
    private void openFilled(int stepsDone) {
        // Settling first lets the step's lists finish loading, so they do not overwrite the typed
        // values. Every required field, including the dropdown ones, then gets "1" typed into it.
        resume(stepsDone);
        waitStep(SAVED_STEPS[stepsDone - 1]);
        TestSupport.settle();
        for (int id : STEP_FIELDS[stepsDone - 1]) {
            type(id, "1");
        }
        // About also needs a photo, so a camera result is given there.
        if (stepsDone == 5) {
            answer(R.id.cameraImageBtn, new Intent().putExtra("data",
                    Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888)));
        }
    }

    @Test
    public void offlineSaveLeavesNoSpinnerOnAnyStep() {
        for (int done = 1; done <= 5; done++) {
            openFilled(done);
            // The save runs with the network cut by TestSupport.offline. After it fails, the
            // spinner must be hidden again.
            TestSupport.offline(this::save);
            assertEquals(SAVED_STEPS[done - 1].getSimpleName(), View.GONE,
                    v(R.id.progressBar_Loading).getVisibility());
        }
    }

    /** Rotates the device (the activity is made anew), then lets the answer arrive. */
    private void leave() {
        // recreate destroys the activity, and settle then lets a pending server answer arrive
        // after its step has gone.
        reg.recreate();
        TestSupport.settle();
    }

    @Test
    public void leavingAStepBeforeItsAnswerDoesNotCrash() {
        // The test passes if nothing throws. Confirm and then each later step are left before
        // their answers arrive.
        basicDetails("gone" + unique() + "@test.example", "6" + unique());
        v(R.id.confirm).performClick();
        leave();
        for (int done = 1; done <= 5; done++) {
            openFilled(done);
            save();
            leave();
        }
    }
}
