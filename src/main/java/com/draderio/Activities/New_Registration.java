/*
 * Hosts the step-by-step registration flow in one fragment container, driven by the static
 * profile. onCreate loads that profile from the intent only when a "callFrom" extra is present, as
 * Login sends when resuming. Unless the activity is recreated, showNextStep then opens the
 * fragment for the first empty step, or RegisterLandingFragment when there is no profile or all
 * seven steps are filled. Each screen is pushed onto the back stack through showFragment.
 * onBackPressed uses the stack depth and current fragment type to pop, return to Login, or close
 * the app.
 */
package com.draderio.Activities;

import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import app.fragments.AboutDetailsFragment;
import app.fragments.CareerDetailsFragment;
import app.fragments.FamilyDetailsFragment;
import app.fragments.MoreDetailsFragment;
import app.fragments.OtherDetailsFragment;
import app.fragments.RegisterLandingFragment;
import app.fragments.SocialDetailsFragment;
import app.fragments.WelcomeDetailsFragment;
import app.model.Profile;
import app.net.AppUtils;

import com.draderio.R;

public class New_Registration extends AppCompatActivity {
    /**
     * Static, so it outlives this activity and is shared with Login, which clears it or has it
     * reloaded through the "profile" extra.
     */
    public static Profile profile;

    public static New_Registration registrationInstance;

    /**
     * Same as showFragment, without its boolean result.
     */
    public void openFragment(Fragment fragment) {
        showFragment(fragment);
    }

    /**
     * Returns false only for null; each call adds one back-stack entry, which onBackPressed
     * counts.
     */
    public boolean showFragment(Fragment fragment) {
        if (fragment != null) {
            final FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            transaction.setCustomAnimations(R.anim.enter_from_right, R.anim.exit_to_left, R.anim.enter_from_left, R.anim.exit_to_right);
            transaction.replace(R.id.fragment_container, fragment);
            transaction.addToBackStack(null);
            transaction.commit();
            return true;
        }
        return false;
    }

    public void goToLogin() {
        final Intent intent = new Intent(getApplicationContext(), Login.class);
        // NEW_TASK plus CLEAR_TOP, then finish(), so registration does not stay behind Login.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
        finish();
    }

    // Opens the first registration step the profile has not completed yet
    public void showNextStep() {
        // Example: steps 1 and 2 filled and step 3 empty opens SocialDetailsFragment; a null
        // profile or all seven steps filled opens RegisterLandingFragment.
        if (profile != null) {
            if (AppUtils.isNullOrEmpty(profile.getStep1())) {
                showFragment(new WelcomeDetailsFragment());
            } else if (AppUtils.isNullOrEmpty(profile.getStep2())) {
                showFragment(new CareerDetailsFragment());
            } else if (AppUtils.isNullOrEmpty(profile.getStep3())) {
                showFragment(new SocialDetailsFragment());
            } else if (AppUtils.isNullOrEmpty(profile.getStep4())) {
                showFragment(new OtherDetailsFragment());
            } else if (AppUtils.isNullOrEmpty(profile.getStep5())) {
                showFragment(new FamilyDetailsFragment());
            } else if (AppUtils.isNullOrEmpty(profile.getStep6())) {
                showFragment(new AboutDetailsFragment());
            } else if (AppUtils.isNullOrEmpty(profile.getStep7())) {
                showFragment(new MoreDetailsFragment());
            } else {
                showFragment(new RegisterLandingFragment());
            }
        } else {
            showFragment(new RegisterLandingFragment());
        }

    }

    @Override
    public void onBackPressed() {
        Fragment currentFragment = getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        int count = getSupportFragmentManager().getBackStackEntryCount();
        // With a single entry, every listed step or the landing page goes back to Login; anything
        // else, such as WelcomeDetailsFragment, ends the app.
        if (count == 1) {
            if (currentFragment instanceof CareerDetailsFragment || currentFragment instanceof SocialDetailsFragment ||
                    currentFragment instanceof OtherDetailsFragment || currentFragment instanceof FamilyDetailsFragment ||
                    currentFragment instanceof AboutDetailsFragment || currentFragment instanceof MoreDetailsFragment ||
                    currentFragment instanceof RegisterLandingFragment) {
                goToLogin();
            } else {
                finish();
                finishAffinity();
                System.exit(0);
            }
        } else if (currentFragment instanceof CareerDetailsFragment || currentFragment instanceof RegisterLandingFragment) {
            goToLogin();
        } else if (count > 1) {
            getSupportFragmentManager().popBackStack();
        } else {
            onBackPressed();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register);
        Intent intent = getIntent();
        // Without "callFrom" the static profile keeps whatever value it already had, such as the
        // null set by Login's register button.
        if (intent.hasExtra("callFrom")) {
            profile = (Profile) intent.getSerializableExtra("profile");
        }
        // Runs after setContentView so the fragment container exists; a recreated activity keeps
        // its restored steps.
        if (savedInstanceState == null) {
            showNextStep();
        }
    }
}
