/*
 * Collects a username and password and posts them as JSON to ApiEndpoints.loginUrl through
 * HttpPostTask. attemptLogin checks that both fields are filled, then performLogin checks the
 * network, shows the progress view and sends buildLoginJson. Its onPostExecute callback reads the
 * static HttpPostTask.getResponseCode() and then shows an error, resumes registration in
 * New_Registration, shows the payment dialog, or saves the profile and opens Home_Screen. The
 * forgot-password dialog follows the same request-and-callback pattern through
 * requestPasswordReset and buildResetJson. It also resets the static New_Registration.profile and
 * Splash_Activity.profiles that other screens share.
 */
package com.draderio.Activities;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import app.model.Profile;
import app.net.ApiEndpoints;
import app.net.AppUtils;
import app.net.AppUtils2;
import app.net.HttpPostTask;
import app.net.NetworkUtils;

import com.draderio.R;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class Login extends AppCompatActivity {

    private EditText usernameField, passwordField;
    private TextView forgotPasswordView;
    private Button loginButton, registerButton;
    /**
     * Filled from the login response in onPostExecute; only there is it read.
     */
    private Profile profile;
    private View progressBar;

    /**
     * The password is checked before the username, so when both are empty both fields show errors
     * and focus ends on the username field.
     */
    private void attemptLogin() {
        AppUtils2.hideKeyboard(Login.this);
        usernameField.setError(null);
        passwordField.setError(null);
        String username = usernameField.getText().toString();
        String password = passwordField.getText().toString();
        boolean cancel = false;
        View focusView = null;
        if (TextUtils.isEmpty(password)) {
            passwordField.setError(getString(R.string.error_field_required));
            focusView = passwordField;
            cancel = true;
        }
        if (TextUtils.isEmpty(username)) {
            usernameField.setError(getString(R.string.error_field_required));
            focusView = usernameField;
            cancel = true;
        }
        // focusView is always non-null when cancel is true, since each check sets both.
        if (cancel) {
            focusView.requestFocus();
        } else {
            performLogin();
        }
    }

    /**
     * Reads the fields again at send time, giving {"username":…,"password":…}; a JSONException is
     * only printed, and whatever was put so far is returned.
     */
    private String buildLoginJson() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("username", usernameField.getText().toString());
            jsonObject.put("password", passwordField.getText().toString());
        } catch (JSONException e1) {
            e1.printStackTrace();
        }
        return jsonObject.toString();
    }

    private void initViews() {
        // UI
        progressBar = findViewById(R.id.progressBar_Loading);
        usernameField = (EditText) findViewById(R.id.usernameEditText);
        passwordField = (EditText) findViewById(R.id.passwordEditText);
        forgotPasswordView = (TextView) findViewById(R.id.forgotPassowrd);
        loginButton = (Button) findViewById(R.id.login);
        registerButton = (Button) findViewById(R.id.register);

        forgotPasswordView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showForgotPasswordDialog();
            }
        });
        registerButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing the static profile matters because New_Registration reads it without a
                // "callFrom" extra, so it opens RegisterLandingFragment.
                New_Registration.profile = null;
                final Intent intent = new Intent(Login.this, New_Registration.class);
                // NEW_TASK plus CLEAR_TOP, then finish(), so Login does not stay behind the next
                // screen.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                overridePendingTransition(R.anim.enter_from_right, R.anim.exit_to_left);
                finish();
            }
        });
        loginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                attemptLogin();
            }
        });
        // Each time this screen is built, the shared list in Splash_Activity is replaced with an
        // empty one.
        Splash_Activity.profiles = new ArrayList<Profile>();
    }

    private void performLogin() {
        if (NetworkUtils.isNetworkAvailable(getApplicationContext())) {
            // Logged at error level so the URL shows in logcat whatever filter is set.
            Log.e("<============URL", "===============>" + ApiEndpoints.loginUrl);
            progressBar.setVisibility(View.VISIBLE);
            progressBar.bringToFront();
            new HttpPostTask() {
                @Override
                public void onPostExecute(String result) {
                    Log.e("<==== Result", "==========>" + result);
                    // Only 200 and 201 count as success; the code is read from a static on
                    // HttpPostTask rather than from this task's own result.
                    if (HttpPostTask.getResponseCode() == 200 || HttpPostTask.getResponseCode() == 201) {
                        // A non-empty message means the login failed: exactly "Username Does not
                        // exist", ignoring case, gets userNameExist, and any other text gets
                        // doesntMath.
                        String message = AppUtils2.parseMessage(result);
                        if (!AppUtils.isNullOrEmpty(message)) {
                            if (message.equalsIgnoreCase("Username Does not exist")) {
                                AppUtils.showMessageDialog(getResources().getString(R.string.userNameExist), Login.this);
                            } else {
                                AppUtils.showMessageDialog(getResources().getString(R.string.doesntMath), Login.this);
                            }
                        } else {
                            profile = AppUtils2.parseCustomer(result);
                            // The two "Y" flags are checked before any step, so a flagged account
                            // is stopped even when its registration is complete.
                            if (profile.getCustomerImage1().equalsIgnoreCase("Y")) {
                                AppUtils.showMessageDialog(getResources().getString(R.string.adminBlock1), Login.this);
                            } else if (profile.getIsBlocked().equalsIgnoreCase("Y")) {
                                AppUtils.showMessageDialog(getResources().getString(R.string.adminBlock), Login.this);
                            } else if (AppUtils.isNullOrEmpty(profile.getStep1())) {
                                AppUtils2.saveLoginDetails(Login.this, profile);
                                final Intent intent = new Intent(Login.this, Home_Screen.class);
                                // The subscription extra is added only when AppUtils.isNotFuture
                                // returns true for the profile's validity; otherwise Home_Screen
                                // keeps subscribed false.
                                if (AppUtils.isNotFuture(Login.this, profile.getValidity())) {
                                    intent.putExtra("subscription", true);
                                }
                                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                startActivity(intent);
                                overridePendingTransition(R.anim.enter_from_right, R.anim.exit_to_left);
                                finish();
                                // The shared registration profile is cleared after the hand-off so
                                // a later registration starts empty.
                                New_Registration.profile = null;
                            } else if (AppUtils.isNullOrEmpty(profile.getStep2()) || AppUtils.isNullOrEmpty(profile.getStep3()) ||
                                    AppUtils.isNullOrEmpty(profile.getStep4()) || AppUtils.isNullOrEmpty(profile.getStep5()) ||
                                    AppUtils.isNullOrEmpty(profile.getStep6()) || AppUtils.isNullOrEmpty(profile.getStep7())) {
                                // Registration is unfinished: resume it with the loaded profile
                                Intent intent = new Intent(Login.this, New_Registration.class);
                                intent.putExtra("callFrom", "login");
                                // New_Registration reads this extra only because "callFrom" is set
                                // alongside it; Profile must be Serializable for putExtra.
                                intent.putExtra("profile", profile);
                                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                startActivity(intent);
                                overridePendingTransition(R.anim.enter_from_right, R.anim.exit_to_left);
                                finish();
                            } else if (AppUtils.isNullOrEmpty(profile.getStep8())) {
                                AppUtils2.showPaymentDialog(Login.this, false, getResources().getString(R.string.bankDetailsMessage));
                            } else {
                                AppUtils2.saveLoginDetails(Login.this, profile);
                                final Intent intent = new Intent(Login.this, Home_Screen.class);
                                if (AppUtils.isNotFuture(Login.this, profile.getValidity())) {
                                    intent.putExtra("subscription", true);
                                }
                                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                startActivity(intent);
                                overridePendingTransition(R.anim.enter_from_right, R.anim.exit_to_left);
                                finish();
                                New_Registration.profile = null;
                            }
                        }
                    } else {
                        AppUtils.showMessageDialog(getResources().getString(R.string.somethingWrong), Login.this);
                    }
                    // Runs after every response branch, including those that have already started
                    // another activity.
                    progressBar.setVisibility(View.GONE);
                }
            }.execute(ApiEndpoints.loginUrl, buildLoginJson());
        } else {
            // The progress view is never shown on this path; hiding it just keeps the screen
            // consistent.
            progressBar.setVisibility(View.GONE);
            AppUtils.showMessageDialog(getResources().getString(R.string.noConnection), Login.this);
        }
    }

    /**
     * Not cancelable, so only the close image or a successful reset closes it; the dialog is
     * passed to requestPasswordReset so it can be dismissed only after a 200 or 201 reply.
     */
    public void showForgotPasswordDialog() {
        LayoutInflater inf = LayoutInflater.from(this);
        View dialogLayout = inf.inflate(R.layout.forgot_password, null);
        AlertDialog.Builder dialog = new AlertDialog.Builder(this);
        dialog.setView(dialogLayout);
        dialog.setCancelable(false);
        final AlertDialog alertDialog = dialog.create();
        final EditText usernameInput = (EditText) dialogLayout.findViewById(R.id.userameEditTxt);
        Button send = (Button) dialogLayout.findViewById(R.id.sendMailBtn);
        send.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AppUtils2.hideKeyboard(Login.this);
                usernameInput.setError(null);
                boolean cancel = false;
                View focusView = null;
                // Only emptiness is checked; the text is sent as typed.
                if (TextUtils.isEmpty(usernameInput.getText().toString())) {
                    usernameInput.setError(getString(R.string.error_field_required));
                    focusView = usernameInput;
                    cancel = true;
                }
                if (cancel) {
                    focusView.requestFocus();
                } else {
                    AppUtils2.hideKeyboard(Login.this);
                    requestPasswordReset(usernameInput.getText().toString(), alertDialog);
                }
            }
        });
        ImageView close = (ImageView) dialogLayout.findViewById(R.id.close);
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
            }
        });
        alertDialog.show();
        // Called after show(); hiding the built-in buttons leaves only the layout's send button
        // and close image.
        alertDialog.getButton(AlertDialog.BUTTON_POSITIVE).setVisibility(View.GONE);
        alertDialog.getButton(AlertDialog.BUTTON_NEGATIVE).setVisibility(View.GONE);

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        initViews();
    }

    /**
     * On a non-success code the dialog stays open, so the user can edit the name and send again.
     */
    private void requestPasswordReset(String username, final AlertDialog alertDialog) {
        if (NetworkUtils.isNetworkAvailable(getApplicationContext())) {
            Log.e("<============URL", "===============>" + ApiEndpoints.forgotPasswordUrl);
            // buildResetJson runs twice, once for the log and once for the request; both give the
            // same JSON.
            Log.e("<============Input JSON", "===============>" + buildResetJson(username));
            progressBar.setVisibility(View.VISIBLE);
            progressBar.bringToFront();
            new HttpPostTask() {
                @Override
                public void onPostExecute(String result) {
                    Log.e("<==== Result", "==========>" + result);
                    if (HttpPostTask.getResponseCode() == 200 || HttpPostTask.getResponseCode() == 201) {
                        String message = AppUtils2.parseMessage(result);
                        if (message.equalsIgnoreCase("Username Does not exist")) {
                            AppUtils.showMessageDialog(getResources().getString(R.string.userNameExist), Login.this);
                        } else {
                            Toast.makeText(Login.this, "Email has been sent to you to reset your password!", Toast.LENGTH_SHORT).show();
                            alertDialog.dismiss();
                        }
                    } else {
                        AppUtils.showMessageDialog(getResources().getString(R.string.somethingWrong), Login.this);
                    }
                    progressBar.setVisibility(View.GONE);
                }
            }.execute(ApiEndpoints.forgotPasswordUrl, buildResetJson(username));
        } else {
            progressBar.setVisibility(View.GONE);
            AppUtils.showMessageDialog(getResources().getString(R.string.noConnection), Login.this);
        }
    }

    private String buildResetJson(String username) {
        JSONObject jsonObject = new JSONObject();
        try {
            // The key is "user_name", unlike the "username" key in the login JSON.
            jsonObject.put("user_name", username);
        } catch (JSONException e1) {
            e1.printStackTrace();
        }
        return jsonObject.toString();
    }


}
