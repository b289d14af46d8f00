/*
 * Hosts the signed-in area: a toolbar and navigation drawer around one fragment container.
 * onCreate sets up the action bar and reads the "subscription" extra into subscribed. It then
 * calls setupDrawer, which wires the drawer, fills the header name and, unless the activity is
 * recreated, shows the starting fragment and checks the stored profile for unfinished steps.
 * Drawer picks, the incomplete-profile dialog and setupDrawer all go through showFragment, which
 * pushes each fragment onto the back stack.
 * onBackPressed and onOptionsItemSelected read the stack depth and the current fragment type to
 * choose between popping, asking to exit, or acting on the drawer. Logout wipes the
 * "Gsb_Soirika_Pai" preferences that setupDrawer and Splash_Activity read.
 */
package com.draderio.Activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import app.fragments.AboutGsbFragment;
import app.fragments.ContactFragment;
import app.fragments.FavouritesFragment;
import app.fragments.PhotosFragment;
import app.fragments.PrivacyPolicyFragment;
import app.fragments.ProfileFilterFragment;
import app.fragments.ProfileListFragment;
import app.fragments.SettingsFragment;
import app.fragments.SubscriptionFragment;
import app.fragments.SuccessStoriesFragment;
import app.fragments.UserProfileFragment;
import app.model.Profile;
import app.net.AppUtils;
import app.net.AppUtils2;

import com.google.android.material.navigation.NavigationView;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.draderio.R;

public class Home_Screen extends AppCompatActivity implements NavigationView.OnNavigationItemSelectedListener {

    private Toolbar toolbar;
    private DrawerLayout drawerLayout;
    /**
     * Holds the support action bar fetched in onCreate; it is only used there.
     */
    private androidx.appcompat.app.ActionBar actionBar;
    private TextView ownerNameView;
    /**
     * One Bundle shared by every fragment built in onNavigationItemSelected; nothing in this class
     * puts values into it.
     */
    private Bundle args = new Bundle();
    /**
     * Stays false unless the launching intent carries a "subscription" extra; setupDrawer reads it
     * once to choose SubscriptionFragment over ProfileFilterFragment as the first screen.
     */
    private boolean subscribed = false;
    private ImageView drawerLogo;
    private TextView drawerTitle;

    @Override
    public boolean onNavigationItemSelected(MenuItem menuItem) {
        // Returned to the NavigationView, where true marks the tapped item as selected; an id not
        // listed below leaves it false, so nothing is selected.
        boolean loadFragment = false;
        // Looks the drawer up again by the same id setupDrawer stores in the field, so this
        // handler does not depend on that field.
        DrawerLayout drawerLayout = findViewById(R.id.activity_main_drawer);
        switch (menuItem.getItemId()) {

            case R.id.nav_home:
                // Only the home item calls clearSearchPreferences before rebuilding
                // ProfileFilterFragment, as setupDrawer and Splash_Activity also do.
                AppUtils2.clearSearchPreferences(this);
                final Fragment listFragment = new ProfileFilterFragment();
                listFragment.setArguments(args);
                // Every item builds a new fragment, so picking the same item twice pushes two
                // back-stack entries.
                loadFragment = showFragment(listFragment);
                drawerLayout.closeDrawer(GravityCompat.START);
                break;

            case R.id.nav_profile:
                final Fragment userFragment = new UserProfileFragment();
                userFragment.setArguments(args);
                loadFragment = showFragment(userFragment);
                drawerLayout.closeDrawer(GravityCompat.START);
                break;

            case R.id.nav_favorites:
                final Fragment favFragment = new FavouritesFragment();
                favFragment.setArguments(args);
                loadFragment = showFragment(favFragment);
                drawerLayout.closeDrawer(GravityCompat.START);
                break;

            case R.id.settings:
                final Fragment settingsFragment = new SettingsFragment();
                settingsFragment.setArguments(args);
                loadFragment = showFragment(settingsFragment);
                drawerLayout.closeDrawer(GravityCompat.START);
                break;

            case R.id.nav_success:
                final Fragment successFragment = new SuccessStoriesFragment();
                successFragment.setArguments(args);
                loadFragment = showFragment(successFragment);
                drawerLayout.closeDrawer(GravityCompat.START);
                break;

            case R.id.nav_privacy_policy:
                final Fragment privacyFragment = new PrivacyPolicyFragment();
                privacyFragment.setArguments(args);
                loadFragment = showFragment(privacyFragment);
                drawerLayout.closeDrawer(GravityCompat.START);
                break;

            case R.id.nav_about:
                final Fragment aboutFragment = new AboutGsbFragment();
                aboutFragment.setArguments(args);
                loadFragment = showFragment(aboutFragment);
                drawerLayout.closeDrawer(GravityCompat.START);
                break;

            case R.id.nav_contact:
                final Fragment contactFragment = new ContactFragment();
                contactFragment.setArguments(args);
                loadFragment = showFragment(contactFragment);
                drawerLayout.closeDrawer(GravityCompat.START);
                break;
            case R.id.nav_gallery:
                final Fragment photosFragment = new PhotosFragment();
                photosFragment.setArguments(args);
                loadFragment = showFragment(photosFragment);
                drawerLayout.closeDrawer(GravityCompat.START);
                break;
            // Logout returns true even though no fragment is loaded; the preferences are wiped
            // only if the user confirms in the dialog.
            case R.id.nav_logout:
                showLogoutDialog(Home_Screen.this);
                drawerLayout.closeDrawer(GravityCompat.START);
                loadFragment = true;
                break;
        }
        return loadFragment;
    }


    /**
     * Static, yet the confirm handler casts context to Activity, so callers must pass an Activity
     * or the cast throws on confirm.
     */
    public static void showLogoutDialog(final Context context) {
        AlertDialog.Builder builder;
        // API 21 and above get the Material light alert theme; older devices use the default
        // dialog theme.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            builder = new AlertDialog.Builder(context, android.R.style.Theme_Material_Light_Dialog_Alert);
        } else {
            builder = new AlertDialog.Builder(context);
        }
        builder.setIcon(R.drawable.ic_exit);
        builder.setTitle("Log Out").setMessage(R.string.are_you_sure_logout).setPositiveButton(R.string.logout, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Mode 0 is MODE_PRIVATE; clear() removes every key in this file, including
                // "login_details", so Splash_Activity goes to Login on the next launch.
                SharedPreferences settings = context.getSharedPreferences("Gsb_Soirika_Pai", 0);
                settings.edit().clear().apply();
                // Login is started before this activity finishes so the task is never left without
                // a screen.
                final Intent intent = new Intent(context, Login.class);
                context.startActivity(intent);
                ((Activity) context).overridePendingTransition(R.anim.enter_from_right, R.anim.exit_to_left);
                ((Activity) context).finish();
            }
        }).setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        }).show();
    }

    /**
     * Returns false only for a null fragment. Each call adds exactly one back-stack entry, and
     * onBackPressed and onOptionsItemSelected count these entries. The four animations are enter,
     * exit, pop-enter and pop-exit, so going back plays the mirrored slide.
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

    /**
     * Needs toolbar to be set already, since the title and logo views are looked up inside it;
     * onCreate assigns toolbar before calling this.
     */
    public void setupDrawer() {
        drawerLayout = findViewById(R.id.activity_main_drawer);
        drawerTitle = toolbar.findViewById(R.id.nav_title);
        drawerLogo = toolbar.findViewById(R.id.nav_drawer_logo);
        final NavigationView navigationView = findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(this);
        final View headerView = navigationView.getHeaderView(0);
        ownerNameView = (TextView) headerView.findViewById(R.id.nameOfOwnerTextView);
        // The header name comes from AppUtils2.getLoginDetail with the key "name".
        ownerNameView.setText(AppUtils2.getLoginDetail(Home_Screen.this, "name"));
        final ImageView imageView = (ImageView) headerView.findViewById(R.id.profile_image);
        final Fragment listFragment;
        // A recreated activity gets its fragments and back stack back, so it shows neither the
        // starting fragment nor the edit prompt again.
        final boolean restored = getSupportFragmentManager().findFragmentById(R.id.fragment_container) != null;
        AppUtils2.clearSearchPreferences(this);
        // The starting fragment is itself put on the back stack, so while it is shown alone the
        // stack count is 1.
        if (subscribed) {
            listFragment = new SubscriptionFragment();
        } else {
            listFragment = new ProfileFilterFragment();
        }
        if (!restored) {
            showFragment(listFragment);
        }
        SharedPreferences sharedPreferences = getSharedPreferences("Gsb_Soirika_Pai", 0);
        Gson gson = new Gson();
        Profile profile = null;
        // The stored login JSON is turned into a Profile by Gson only when it is non-empty;
        // otherwise profile stays null.
        String profileJson = sharedPreferences.getString("login_details", "");
        if (!AppUtils.isNullOrEmpty(profileJson)) {
            profile = (Profile) gson.fromJson(profileJson, new TypeToken<Profile>() {
            }.getType());
        }
        // Any empty step from 1 to 7 brings up the edit prompt; step 8 is not checked here, unlike
        // in Login. With no stored login there is no profile to check.
        if (!restored && profile != null && (AppUtils.isNullOrEmpty(profile.getStep1()) || AppUtils.isNullOrEmpty(profile.getStep2()) ||
                AppUtils.isNullOrEmpty(profile.getStep3()) || AppUtils.isNullOrEmpty(profile.getStep4()) ||
                AppUtils.isNullOrEmpty(profile.getStep5()) || AppUtils.isNullOrEmpty(profile.getStep6()) ||
                AppUtils.isNullOrEmpty(profile.getStep7()))) {
            // Show edit profile dialog
            showProfileIncompleteDialog(this);
        }
    }

    @Override
    public void onBackPressed() {
        // The three list-type fragments always ask to exit instead of going back, whatever the
        // stack depth.
        Fragment currentFragment = getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        if (currentFragment instanceof ProfileListFragment || currentFragment instanceof SubscriptionFragment || currentFragment instanceof ProfileFilterFragment) {
            showExitDialog(Home_Screen.this);
        } else {
            // Example: start screen then Settings gives a count of 2, so the else-if branch runs;
            // with only the start screen left the count is 1 and the exit dialog shows.
            int count = getSupportFragmentManager().getBackStackEntryCount();
            if (count == 1) {
                showExitDialog(Home_Screen.this);
            } else if (count > 1) {
                getSupportFragmentManager().popBackStack();
            } else {
                onBackPressed();
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before any findViewById below, or the toolbar lookup returns
        // null.
        setContentView(R.layout.activity_homescreen);
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setContentInsetsAbsolute(0, 0);
        setSupportActionBar(toolbar);

        actionBar = getSupportActionBar();
        // setElevation takes pixels, so 4 here is 4 px, not 4 dp.
        getSupportActionBar().setElevation(4);
        actionBar.setDisplayShowHomeEnabled(false);
        actionBar.setDisplayShowTitleEnabled(false);
        actionBar.setDisplayUseLogoEnabled(false);
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setHomeButtonEnabled(true);
        actionBar.setHomeAsUpIndicator(R.drawable.ic_menu);
        Intent intent = getIntent();
        if (intent.hasExtra("callFrom"))
            intent.getStringExtra("callFrom");

        // Without the extra, subscribed keeps its default of false.
        if (intent.hasExtra("subscription"))
            subscribed = Boolean.valueOf(intent.getBooleanExtra("subscription", false));
        // Must run last: it needs toolbar and the support action bar set up above, and reads
        // subscribed.
        setupDrawer();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Every options item reaches this method, not only the home icon.
        Fragment currentFragment = getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        // On the three list-type fragments the drawer methods are called with the same argument
        // used in onNavigationItemSelected.
        if (currentFragment instanceof ProfileListFragment || currentFragment instanceof ProfileFilterFragment || currentFragment instanceof SubscriptionFragment) {
            if (drawerLayout.isDrawerOpen(GravityCompat.START)) {
                drawerLayout.closeDrawer(GravityCompat.START);
            } else {
                drawerLayout.openDrawer(GravityCompat.START);
            }
        } else {
            // Mirrors onBackPressed, except that with one entry it finishes the activity directly
            // instead of asking first.
            int count = getSupportFragmentManager().getBackStackEntryCount();
            if (count == 1) {
                finish();
            } else if (count > 1) {
                getSupportFragmentManager().popBackStack();
            } else {
                onBackPressed();
            }
        }
        // Always ends with the superclass result, whichever branch ran.
        return super.onOptionsItemSelected(item);
    }

    public void showProfileIncompleteDialog(final Context context) {
        LayoutInflater inflater = LayoutInflater.from(context);
        // Reuses the dialog_payment layout and relabels its update button "EDIT" to fit this
        // prompt.
        View dialogLayout = inflater.inflate(R.layout.dialog_payment, null);
        AlertDialog.Builder dialog = new AlertDialog.Builder(context);
        dialog.setView(dialogLayout);
        final View progressBar = dialogLayout.findViewById(R.id.progressBar_Loading);
        final TextView message = dialogLayout.findViewById(R.id.title);
        message.setText(context.getResources().getString(R.string.profile_incomplete));
        final Button editButton;
        editButton = dialogLayout.findViewById(R.id.update);
        editButton.setText("EDIT");
        final Button cancel = (Button) dialogLayout.findViewById(R.id.cancel);
        // Not cancelable, so the dialog closes only through the two buttons wired below.
        dialog.setCancelable(false);
        final AlertDialog alertDialog = dialog.create();
        alertDialog.show();
        editButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                alertDialog.cancel();
                // Opens a UserProfileFragment with no arguments, unlike the drawer's profile item,
                // which is handed args.
                showFragment(new UserProfileFragment());
            }
        });
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.cancel();
            }
        });
        // Runs after show() so the dialog's views exist; hiding the built-in buttons leaves only
        // the buttons from the layout.
        alertDialog.getButton(AlertDialog.BUTTON_POSITIVE).setVisibility(View.GONE);
        alertDialog.getButton(AlertDialog.BUTTON_NEGATIVE).setVisibility(View.GONE);

    }

    public void showExitDialog(final Context context) {
        AlertDialog.Builder builder;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            builder = new AlertDialog.Builder(context, android.R.style.Theme_Material_Light_Dialog_Alert);
        } else {
            builder = new AlertDialog.Builder(context);
        }
        builder.setIcon(R.drawable.ic_exit);
        builder.setTitle("Exit").setMessage(R.string.are_you_sure_exit).setPositiveButton(R.string.exit, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // finish, then finishAffinity, then System.exit(0): the activity closes, then the
                // activities below it in its task, then the process itself ends.
                finish();
                finishAffinity();
                System.exit(0);
            }
        }).setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        }).show();
    }

    /**
     * Title text and logo are shown one at a time. This uses fields that setupDrawer fills, so
     * calling it earlier fails on null views.
     */
    public void setDrawerTitle(String title, boolean showTitle){
        if(showTitle) {
            drawerTitle.setText(title);
            drawerTitle.setVisibility(View.VISIBLE);
            drawerLogo.setVisibility(View.GONE);
        } else {
            drawerTitle.setVisibility(View.GONE);
            drawerLogo.setVisibility(View.VISIBLE);
        }
    }
}
