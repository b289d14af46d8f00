/*
 * Shows a full-screen splash for five seconds and asks for storage and camera permissions if any
 * are missing. It then opens Home_Screen when "login_details" is stored in the "Gsb_Soirika_Pai"
 * preferences, and Login otherwise. It also holds static profile lists shared across the app,
 * which Login resets.
 */
package com.draderio.Activities;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.WindowManager;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import app.model.Profile;
import app.net.AppUtils2;

import com.draderio.R;

import java.util.ArrayList;

public class Splash_Activity extends AppCompatActivity {
    /**
     * Static lists that live as long as the process; Login replaces profiles with a new empty
     * list.
     */
    public static ArrayList<Profile> profiles = new ArrayList<>();
    public static ArrayList<Profile> pendingProfiles = new ArrayList<>();
    public static Splash_Activity splashInstance;
    int permissionRequestCode = 1;
    String[] requiredPermissions = {
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.CAMERA,
    };
    private String loginDetails;
    private Intent nextIntent = null;
    private CountDownTimer timer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash_screen);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        if (getSupportActionBar() != null) {
            getSupportActionBar().hide();
        }
        AppUtils2.clearSearchPreferences(this);
        // The timer below starts whether or not the user has answered the permission prompt.
        if (!hasPermissions(this, requiredPermissions)) {
            ActivityCompat.requestPermissions(this, requiredPermissions,
                    permissionRequestCode);
        }

        SharedPreferences sharedPreferences = getSharedPreferences("Gsb_Soirika_Pai", Context.MODE_PRIVATE);
        // Read once here, before the timer starts, so a change made during the five seconds is not
        // seen.
        loginDetails = sharedPreferences.getString("login_details", "");

        // Go to the home screen when login details are stored, else to the login screen
        timer = new CountDownTimer(5000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
            }

            @Override
            public void onFinish() {
                if (TextUtils.isEmpty(loginDetails)) {
                    nextIntent = new Intent(Splash_Activity.this, Login.class);
                } else {
                    nextIntent = new Intent(Splash_Activity.this, Home_Screen.class);
                }
                startActivity(nextIntent);
                overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
                finish();
            }
        }.start();

    }

    /** A splash screen left before the five seconds pass opens nothing. */
    @Override
    protected void onDestroy() {
        timer.cancel();
        super.onDestroy();
    }

    /**
     * Returns true when context or permissions is null. Otherwise it returns false at the first
     * permission whose check differs from PERMISSION_GRANTED, and true when every one matches.
     */
    public static boolean hasPermissions(Context context, String... permissions) {
        if (context != null && permissions != null) {
            for (String permission : permissions) {
                if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                    return false;
                }
            }
        }
        return true;
    }
}
