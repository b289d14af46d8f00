/*
 * Shows the signed-in user's profile as six groups of fields: personal, social, career, family,
 * other and expectations. All groups start read-only, and each one switches between view and edit
 * mode with its own Edit/Save button. On creation the views are inflated and wired, then
 * fetchProfile loads the profile over HTTP into currentUser and fills every field. Entering edit
 * mode on a group fetches the server option lists for its search-dialog fields. Saving a group
 * builds its JSON from the fields plus currentUser's id and email and posts it. A menu item picks
 * a gallery image, which is decoded, shown and uploaded as a multipart request. Every network call
 * shares one loading overlay and ignores replies that arrive after the fragment is detached.
 */
package app.fragments;

import android.Manifest;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.fragment.app.Fragment;

import app.model.Profile;
import app.net.ApiEndpoints;
import app.net.AppUtils;
import app.net.AppUtils2;
import app.net.HttpGetTask;
import app.net.HttpPostTask;
import app.net.MultipartRequest;
import app.net.NetworkUtils;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;
import com.bumptech.glide.Glide;
import com.draderio.Activities.Home_Screen;
import com.draderio.Activities.Splash_Activity;
import com.draderio.R;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class UserProfileFragment extends Fragment {
    /**
     * The inflated layout that initViews searches for every widget, so it must be assigned before
     * initViews runs, as onCreateView does.
     */
    private View rootView;
    private View loadingView;
    /**
     * Null until fetchProfile's reply parses into a profile; every build*Json method and the image
     * upload read its pk and email, so they rely on that reply having arrived first.
     */
    private Profile currentUser;
    /**
     * Static, so one queue is kept across instances of this fragment; it is created lazily on the
     * first upload and reused afterwards.
     */
    private static RequestQueue requestQueue;

    private LinearLayout detailsLayout;
    private EditText firstNameField, phoneField, emailField, dobField, genderField;
    private TextView editSocialButton,
            editCareerButton,
            editOtherButton,
            editFamilyButton,
            editExpectationButton,
            editPersonalButton;

    private EditText birthPlaceField, cityField, stateField,
            countryField, qualificationField, occupationField, employedInField,
            aboutMeField, placeOfWorkField;
    private ImageView profileImageView;
    /**
     * Set in onActivityResult just before uploadProfilePicture is called; getByteData encodes it
     * when Volley builds the request body.
     */
    private Bitmap photoBitmap;
    private CheckBox nriCheckBox;
    private EditText expectationsField;
    private EditText tobField;
    private DatePickerDialog datePickerDialog;
    private TimePickerDialog timePickerDialog;
    private EditText religionField, maritalStatusField, motherTongueField,
            gotraField, rashiField, subCasteField, kuldevataField, languagesField;
    private EditText bloodGroupField, heightField, weightField, complexionField, smokingField, drinkingField, annualIncomeField;
    private EditText fatherNameField, fatherPhoneField, motherNameField, motherPhoneField;
    private EditText foodHabitsField;
    private Drawable defaultBackground;
    /**
     * Each flag is true while its group shows Save and its fields are editable; the group's button
     * reads the flag to choose between saving and entering edit mode, then flips it.
     */
    private boolean isPersonalEditing = false;
    private boolean isSocialEditing = false;
    private boolean isCareerEditing = false;
    private boolean isOtherEditing = false;
    private boolean isFamilyEditing = false;
    private boolean isExpectationEditing = false;
    /**
     * Option lists for the search dialogs, null until fetchDropdownOptions stores a parsed reply;
     * every new fetch replaces the whole list, and a field tapped before its reply arrives passes
     * whatever the list holds at that moment.
     */
    private ArrayList<String> employedOptions = null;
    private ArrayList<String> bloodGroupOptions = null;
    private ArrayList<String> occupationOptions = null;
    private ArrayList<String> motherTongueOptions = null;
    private ArrayList<String> countryOptions = null;
    private ArrayList<String> rashiOptions = null;
    private ArrayList<String> maritalStatusOptions = null;
    private ArrayList<String> complexionOptions = null;
    private ArrayList<String> smokingOptions = null;
    private ArrayList<String> drinkingOptions = null;
    private ArrayList<String> incomeOptions = null;
    private ArrayList<String> qualificationOptions = null;
    private ArrayList<String> gotraOptions = null;
    private ArrayList<String> subCasteOptions = null;
    private ArrayList<String> foodOptions = null;

    /**
     * Uploads photoBitmap as a multipart POST to customerImageUrl, with the user's id and email as
     * form fields, and shows the loading overlay until a reply or error arrives. The retry policy
     * allows a 500000 ms (500 s) first timeout and up to 3 retries with backoff multiplier 1.0.
     * Offline, nothing is queued; the overlay is hidden and the no-connection dialog is shown
     * instead.
     */
    private void uploadProfilePicture() {
        if (NetworkUtils.isNetworkAvailable(getActivity())) {
            Log.e("<============URL", "===============>" + ApiEndpoints.customerImageUrl);
            loadingView.setVisibility(View.VISIBLE);
            loadingView.bringToFront();

            MultipartRequest multipartRequest = new MultipartRequest(Request.Method.POST, ApiEndpoints.customerImageUrl, new Response.Listener<NetworkResponse>() {
                @Override
                public void onResponse(NetworkResponse response) {
                    // Volley delivers the reply later, possibly after the fragment has been
                    // detached; returning early avoids calling getActivity or reading resources
                    // when there is no host.
                    if (!isAdded()) {
                        return;
                    }
                    Log.e("<====Result", "==========>" + response);
                    try {
                        JSONObject result = new JSONObject(new String(response.data));
                        // A toast appears only when u_status is present and is a string. The exact
                        // text Upload successfully, in any case, gives the fixed success message;
                        // any other value shows the message AppUtils2.parseMessage pulls from the
                        // same body. Without that key no toast appears at all.
                        if (result.has("u_status") && result.get("u_status") instanceof String) {
                            if (result.getString("u_status").equalsIgnoreCase("Upload successfully")) {
                                Toast.makeText(getActivity(), "Profile picture has been updated", Toast.LENGTH_SHORT).show();
                            } else {
                                String msg = AppUtils2.parseMessage(new String(response.data));
                                Toast.makeText(getActivity(), msg, Toast.LENGTH_SHORT).show();
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    // Placed after the catch so the overlay is hidden even when the body is not
                    // valid JSON.
                    loadingView.setVisibility(View.GONE);
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    if (!isAdded()) {
                        return;
                    }
                    // Any Volley error ends here with the same server-down toast, including a
                    // timeout after the retries are used up.
                    loadingView.setVisibility(View.GONE);
                    Toast.makeText(getActivity(), "Looks like the server is down for maintenance. Please check back soon.", Toast.LENGTH_SHORT).show();
                }
            }) {
                // Returns an empty map, so the request carries no custom headers.
                @Override
                public Map<String, String> getHeaders() {
                    return new HashMap<>();
                }

                @Override
                protected Map<String, String> getParams() {
                    Map<String, String> params = new HashMap<>();
                    // These form fields read currentUser, so the upload only works after
                    // fetchProfile has filled it.
                    params.put("id", String.valueOf(currentUser.getPk()));
                    params.put("emailId", currentUser.getEmailId());
                    return params;
                }

                @Override
                public Map<String, MultipartRequest.DataPart> getByteData() {
                    Map<String, MultipartRequest.DataPart> params = new HashMap<>();
                    // The file part is named from the user's pk, so pk 42 gives
                    // profile_image_42.png; its bytes are what AppUtils2.toJpegBytes returns for
                    // the picked bitmap.
                    params.put("customerImageName", new DataPart("profile_image_" + currentUser.getPk() + ".png", AppUtils2.toJpegBytes(photoBitmap)));
                    return params;
                }
            };

            // add the request object to the queue to be executed
            multipartRequest.setRetryPolicy((new DefaultRetryPolicy(500000, 3, 1.0f)));
            // One Volley request queue is shared by every upload from this screen.
            if (requestQueue == null) {
                // Built on the application context, so the shared static queue keeps no reference
                // to the hosting activity.
                requestQueue = Volley.newRequestQueue(getActivity().getApplicationContext());
            }
            requestQueue.add(multipartRequest);

        } else {
            // The offline branch still hides the overlay, so a spinner left up by an earlier call
            // is cleared.
            loadingView.setVisibility(View.GONE);
            AppUtils.showMessageDialog(getResources().getString(R.string.noConnection), getActivity());
        }
    }

    /**
     * Serializes the career group: id and email from currentUser, the current text of the
     * qualification, occupation, employed-in, work-city and income fields, and NRI as Y or N from
     * the checkbox. If a put throws JSONException, the partly filled object is still returned as a
     * string.
     */
    private String buildCareerJson() {
        JSONObject jsonInput = new JSONObject();
        try {
            jsonInput.put("id", currentUser.getPk());
            jsonInput.put("emailId", currentUser.getEmailId());
            jsonInput.put("qualification", qualificationField.getText().toString());
            jsonInput.put("occupation", occupationField.getText().toString());
            // The visible text of employedInField is sent under the key employedInId.
            jsonInput.put("employedInId", employedInField.getText().toString());
            jsonInput.put("working_city", placeOfWorkField.getText().toString());
            jsonInput.put("annual_income", annualIncomeField.getText().toString());

            // Y or N matches the value populateFields tests through isNRI to tick the box on load.
            if (nriCheckBox.isChecked()) jsonInput.put("NRI", "Y");
            else jsonInput.put("NRI", "N");

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonInput.toString();
    }

    /**
     * Expectation group: only id, email and the free-text expectation field are sent.
     */
    private String buildExpectationJson() {
        JSONObject jsonInput = new JSONObject();
        try {
            jsonInput.put("id", currentUser.getPk());
            jsonInput.put("emailId", currentUser.getEmailId());
            jsonInput.put("brideGroomExpectation", expectationsField.getText().toString());

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonInput.toString();
    }

    /**
     * Family group: id and email plus both parents' names and phone numbers exactly as typed, with
     * no format check.
     */
    private String buildFamilyJson() {
        JSONObject jsonInput = new JSONObject();
        try {
            jsonInput.put("id", currentUser.getPk());
            jsonInput.put("emailId", currentUser.getEmailId());
            jsonInput.put("fatherName", fatherNameField.getText().toString());
            jsonInput.put("fatherPhoneNo", fatherPhoneField.getText().toString());
            jsonInput.put("motherName", motherNameField.getText().toString());
            jsonInput.put("motherPhoneNo", motherPhoneField.getText().toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonInput.toString();
    }

    /**
     * Other group: blood group, complexion, smoking, drinking and food habits come from
     * search-dialog fields, height and weight from plain text; all are sent as strings.
     */
    private String buildOtherJson() {
        JSONObject jsonInput = new JSONObject();
        try {
            jsonInput.put("id", currentUser.getPk());
            jsonInput.put("emailId", currentUser.getEmailId());
            jsonInput.put("bloodGroup", bloodGroupField.getText().toString());
            jsonInput.put("complexion", complexionField.getText().toString());
            jsonInput.put("smoking", smokingField.getText().toString());
            jsonInput.put("drinking", drinkingField.getText().toString());
            jsonInput.put("foodhabits", foodHabitsField.getText().toString());
            jsonInput.put("weight", weightField.getText().toString());
            jsonInput.put("height", heightField.getText().toString());

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonInput.toString();
    }

    /**
     * Personal group: the edited name and phone are sent, but emailId and contactNo come from
     * currentUser rather than from the form fields.
     */
    private String buildPersonalJson() {
        JSONObject jsonInput = new JSONObject();
        try {
            jsonInput.put("id", currentUser.getPk());
            jsonInput.put("customerName", firstNameField.getText().toString());
            jsonInput.put("mobile", phoneField.getText().toString());
            jsonInput.put("emailId", currentUser.getEmailId());
            jsonInput.put("contactNo", currentUser.getPhoneNo());
            // The same phone field text is sent twice, as mobile and as mobile_1.
            jsonInput.put("mobile_1", phoneField.getText().toString());
            // DOB carries the yyyy-MM-dd text the date picker writes, e.g. 1990-05-07. TOB carries
            // the unpadded hour:minute text from the time picker, e.g. 9:5.
            jsonInput.put("DOB", dobField.getText().toString());
            jsonInput.put("TOB", tobField.getText().toString());
            jsonInput.put("state", stateField.getText().toString());
            jsonInput.put("city", cityField.getText().toString());
            jsonInput.put("country", countryField.getText().toString());
            jsonInput.put("birthPlace", birthPlaceField.getText().toString());
            jsonInput.put("aboutMe", aboutMeField.getText().toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonInput.toString();
    }

    /**
     * Social group: the religion field is sent under the key ethnicity and the kuldevata field
     * under kuldevat, so these keys differ from the field names.
     */
    private String buildSocialJson() {
        JSONObject jsonInput = new JSONObject();
        try {
            jsonInput.put("id", currentUser.getPk());
            jsonInput.put("emailId", currentUser.getEmailId());

            jsonInput.put("maritalStatus", maritalStatusField.getText().toString());
            jsonInput.put("motherTongue", motherTongueField.getText().toString());
            jsonInput.put("gotra", gotraField.getText().toString());
            jsonInput.put("kuldevat", kuldevataField.getText().toString());
            jsonInput.put("rashi", rashiField.getText().toString());

            jsonInput.put("ethnicity", religionField.getText().toString());
            jsonInput.put("subCaste", subCasteField.getText().toString());

            jsonInput.put("languagesknown", languagesField.getText().toString());

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonInput.toString();
    }

    /**
     * GETs the user's details and parses them into currentUser. When the result is non-null, it
     * fills every field and locks all groups read-only. A status other than 200 or 201 shows the
     * generic error dialog, and offline shows the no-connection dialog.
     */
    private void fetchProfile() {
        if (NetworkUtils.isNetworkAvailable(getActivity())) {
            Log.e("<============URL", "===============>" + ApiEndpoints.userDetailsUrl + AppUtils2.getLoginDetail(getActivity(), ""));
            loadingView.setVisibility(View.VISIBLE);
            loadingView.bringToFront();

            HttpGetTask getTask = new HttpGetTask() {
                @Override
                public void onPostExecute(String result) {
                    if (!isAdded()) {
                        return;
                    }
                    if (getResponseCode() == 200 || getResponseCode() == 201) {
                        Log.e("<==== Result", "==========>" + result);
                        // A null parse result replaces currentUser. In that case nothing is
                        // filled, and populateFields never makes detailsLayout visible.
                        currentUser = AppUtils2.parseCustomerBasic(result);
                        if (currentUser != null) {
                            populateFields();
                            // Locking again after filling leaves every group read-only with no
                            // background until its Edit button is pressed.
                            setAllFieldsEnabled(false, null);
                        }
                    } else AppUtils.showMessageDialog(getResources().getString(R.string.somethingWrong), getActivity());
                    // Hidden after both the success branch and the error branch.
                    loadingView.setVisibility(View.GONE);
                }
            };

            // The request goes to userDetailsUrl with the query built by AppUtils2.getLoginDetail.
            getTask.execute(ApiEndpoints.userDetailsUrl + AppUtils2.getLoginDetail(getActivity(), ""));
        } else {
            loadingView.setVisibility(View.GONE);
            AppUtils.showMessageDialog(getResources().getString(R.string.noConnection), getActivity());
        }
    }

    /**
     * Looks up every widget in rootView and attaches click handlers: the date and time pickers,
     * the six Edit/Save toggles and the search dialogs for list fields. It then locks all groups.
     * It must run after rootView is inflated and before fetchProfile fills the fields.
     */
    private void initViews() {
        detailsLayout = rootView.findViewById(R.id.linearLayout);
        firstNameField = rootView.findViewById(R.id.firstNameEditText);
        phoneField = rootView.findViewById(R.id.phoneNoEditText);
        emailField = rootView.findViewById(R.id.emailIdEditText);
        dobField = rootView.findViewById(R.id.dobEditText);
        genderField = rootView.findViewById(R.id.genderSpinner);
        birthPlaceField = rootView.findViewById(R.id.birthPlaceEditText);
        cityField = rootView.findViewById(R.id.cityEditText);
        stateField = rootView.findViewById(R.id.stateEditText);
        profileImageView = rootView.findViewById(R.id.profileImage);
        countryField = rootView.findViewById(R.id.countryEditText);
        qualificationField = rootView.findViewById(R.id.highestQualificationEditText);
        occupationField = rootView.findViewById(R.id.ocupationSpinner);
        languagesField = rootView.findViewById(R.id.languageKnwonEditText);
        editExpectationButton = rootView.findViewById(R.id.ocupationSpinner);
        employedInField = rootView.findViewById(R.id.employedInSpinner);
        placeOfWorkField = rootView.findViewById(R.id.placeOfWorkEditText);
        nriCheckBox = rootView.findViewById(R.id.nriCheckbox);
        expectationsField = rootView.findViewById(R.id.expectationsEditText);

        tobField = rootView.findViewById(R.id.tobEditText);
        aboutMeField = rootView.findViewById(R.id.aboutYourselfEditText);
        religionField = rootView.findViewById(R.id.religionEditText);
        maritalStatusField = rootView.findViewById(R.id.maritalStatusSpinner);
        annualIncomeField = rootView.findViewById(R.id.annualIncomeEditText);
        motherTongueField = rootView.findViewById(R.id.motherTongueSpinner);
        subCasteField = rootView.findViewById(R.id.subCasteEditText);
        gotraField = rootView.findViewById(R.id.gotraEditText);
        rashiField = rootView.findViewById(R.id.rashiSpinner);
        kuldevataField = rootView.findViewById(R.id.kuldevataEditText);
        bloodGroupField = rootView.findViewById(R.id.bloodGroupSpinner);
        heightField = rootView.findViewById(R.id.heightEditText);
        weightField = rootView.findViewById(R.id.weightEditText);
        complexionField = rootView.findViewById(R.id.complexionSpinner);
        smokingField = rootView.findViewById(R.id.smokingHabitsSpinner);
        drinkingField = rootView.findViewById(R.id.drinkingHabitsSpinner);
        fatherNameField = rootView.findViewById(R.id.fatherNameEditText);
        fatherPhoneField = rootView.findViewById(R.id.fatherPhoneNoEditText);
        motherNameField = rootView.findViewById(R.id.motherNameEditText);
        motherPhoneField = rootView.findViewById(R.id.motherPhoneNoEditText);
        // Capture the EditText background before the end of initViews calls setAllFieldsEnabled(false, null),
        // which clears every background. This stored drawable is the one restored when a section
        // switches to edit mode, so this line must stay ahead of that call.
        defaultBackground = firstNameField.getBackground();

        // Smoking and drinking use the same local option values, while every other dropdown loads
        // its options from the server.
        smokingOptions = AppUtils2.getYesNoOptions();
        drinkingOptions = AppUtils2.getYesNoOptions();
        AppUtils2.getBloodGroups();
        foodHabitsField = rootView.findViewById(R.id.foodHabitsSpinner);
        loadingView = rootView.findViewById(R.id.progressBar_Loading);
        dobField.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The date picker opens on today's date.
                final Calendar c = Calendar.getInstance();
                int mDay = c.get(Calendar.DAY_OF_MONTH);
                int mMonth = c.get(Calendar.MONTH);
                int mYear = c.get(Calendar.YEAR);
                // Launch Date Picker Dialog
                datePickerDialog = new DatePickerDialog(getActivity(), R.style.DialogTheme,
                        new DatePickerDialog.OnDateSetListener() {
                            // Months are zero-based both in the dialog callback and in
                            // Calendar.set. So year 1990, month 4, day 7 formats as 1990-05-07.
                            @Override
                            public void onDateSet(DatePicker view, int year, int month, int day) {
                                Calendar cal = Calendar.getInstance();
                                cal.set(year, month, day);
                                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
                                String strDate = sdf.format(cal.getTime());
                                dobField.setText(strDate);
                            }
                        }, mYear, mMonth, mDay);
                // Disable all future dates
                datePickerDialog.getDatePicker().setMaxDate(System.currentTimeMillis());
                datePickerDialog.show();
            }
        });

        editPersonalButton = rootView.findViewById(R.id.editPersonal);
        // Personal toggle: in edit mode it posts the group and relocks it; otherwise it loads the
        // country list and unlocks the fields with the saved default background. The flag flips
        // last, so the branch always reads the state from before the click.
        editPersonalButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (isPersonalEditing) {
                    // The save is sent and the fields lock at once; the lock neither waits for nor
                    // depends on the server's reply.
                    submitFormData(ApiEndpoints.personalDetailsUrl, buildPersonalJson(), "Personal Details Updated!");
                    editPersonalButton.setText("Edit");
                    setPersonalFieldsEnabled(false, null);
                } else {
                    editPersonalButton.setText("Save");
                    fetchDropdownOptions(ApiEndpoints.countriesPath, "country");
                    setPersonalFieldsEnabled(true, defaultBackground);
                }
                isPersonalEditing = !isPersonalEditing;
            }
        });

        // Assigned here to the expectation group's own button; this group has only free text, so
        // no option lists are fetched.
        editExpectationButton = rootView.findViewById(R.id.editExpectation);
        editExpectationButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (isExpectationEditing) {
                    submitFormData(ApiEndpoints.brideGroomExpectationUrl, buildExpectationJson(), "Details Updated!");
                    editExpectationButton.setText("Edit");
                    setExpectationFieldsEnabled(false, null);
                } else {
                    editExpectationButton.setText("Save");
                    setExpectationFieldsEnabled(true, defaultBackground);
                }
                isExpectationEditing = !isExpectationEditing;
            }
        });

        editSocialButton = rootView.findViewById(R.id.editSocial);
        editSocialButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (isSocialEditing) {
                    submitFormData(ApiEndpoints.socialDetailsUrl, buildSocialJson(), "Social Details Updated!");
                    editSocialButton.setText("Edit");
                    setSocialFieldsEnabled(false, null);
                } else {
                    // Entering social edit mode starts five independent fetches; each shows the
                    // shared overlay, so the first reply to arrive hides it while the others may
                    // still be pending.
                    fetchDropdownOptions(ApiEndpoints.maritalStatusPath, "maritalStatus");
                    fetchDropdownOptions(ApiEndpoints.rashiPath, "rashi");
                    fetchDropdownOptions(ApiEndpoints.motherTonguePath, "tongue");
                    fetchDropdownOptions(ApiEndpoints.gotraPath, "gotra");
                    fetchDropdownOptions(ApiEndpoints.subcastePath, "subcaste");
                    editSocialButton.setText("Save");
                    setSocialFieldsEnabled(true, defaultBackground);
                }
                isSocialEditing = !isSocialEditing;
            }
        });

        editCareerButton = rootView.findViewById(R.id.editCareer);
        editCareerButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (isCareerEditing) {
                    submitFormData(ApiEndpoints.careerDetailsUrl, buildCareerJson(), "Career Details Updated!");
                    editCareerButton.setText("Edit");
                    setCareerFieldsEnabled(false, null);
                } else {
                    // These type keys must match the strings tested in fetchDropdownOptions,
                    // compared ignoring case; otherwise the reply is parsed into no list.
                    fetchDropdownOptions(ApiEndpoints.occupationPath, "occupation");
                    fetchDropdownOptions(ApiEndpoints.employedInPath, "employed");
                    fetchDropdownOptions(ApiEndpoints.highestQualificationPath, "qual");
                    fetchDropdownOptions(ApiEndpoints.annualIncomePath, "income");

                    editCareerButton.setText("Save");
                    setCareerFieldsEnabled(true, defaultBackground);
                }
                isCareerEditing = !isCareerEditing;
            }
        });

        editFamilyButton = rootView.findViewById(R.id.editFamily);
        editFamilyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Family fields are plain text, so the fields are unlocked without fetching any
                // option list.
                if (isFamilyEditing) {
                    submitFormData(ApiEndpoints.familyDetailsUrl, buildFamilyJson(), "Family Details Updated!");
                    editFamilyButton.setText("Edit");
                    setFamilyFieldsEnabled(false, null);
                } else {
                    editFamilyButton.setText("Save");
                    setFamilyFieldsEnabled(true, defaultBackground);
                }
                isFamilyEditing = !isFamilyEditing;
            }
        });

        editOtherButton = rootView.findViewById(R.id.editOther);
        editOtherButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (isOtherEditing) {
                    submitFormData(ApiEndpoints.otherDetailsUrl, buildOtherJson(), "Other Details Updated!");
                    editOtherButton.setText("Edit");
                    setOtherFieldsEnabled(false, null);
                } else {
                    // Height and weight are free text, so only blood group, complexion and food
                    // habits get server lists here.
                    fetchDropdownOptions(ApiEndpoints.bloodGroupPath, "bloodGrp");
                    fetchDropdownOptions(ApiEndpoints.complexionPath, "complexion");
                    fetchDropdownOptions(ApiEndpoints.foodHabitsPath, "food");

                    editOtherButton.setText("Save");
                    setOtherFieldsEnabled(true, defaultBackground);
                }
                isOtherEditing = !isOtherEditing;
            }
        });

        // Each list field opens AppUtils2's search dialog over its option list. The list field is
        // read at tap time, so a reply that arrived since the previous tap is used.
        occupationField.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AppUtils2.showSearchDialog(getActivity(), occupationField, occupationOptions);
            }
        });

        employedInField.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AppUtils2.showSearchDialog(getActivity(), employedInField, employedOptions);
            }
        });

        maritalStatusField.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppUtils2.showSearchDialog(getActivity(), maritalStatusField, maritalStatusOptions);
            }
        });

        rashiField.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppUtils2.showSearchDialog(getActivity(), rashiField, rashiOptions);
            }
        });

        motherTongueField.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppUtils2.showSearchDialog(getActivity(), motherTongueField, motherTongueOptions);
            }
        });

        complexionField.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppUtils2.showSearchDialog(getActivity(), complexionField, complexionOptions);
            }
        });

        bloodGroupField.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppUtils2.showSearchDialog(getActivity(), bloodGroupField, bloodGroupOptions);
            }
        });

        drinkingField.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppUtils2.showSearchDialog(getActivity(), drinkingField, drinkingOptions);
            }
        });

        smokingField.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppUtils2.showSearchDialog(getActivity(), smokingField, smokingOptions);
            }
        });


        tobField.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The time picker starts at the current hour and minute and shows a 12-hour clock,
                // since the last argument is false.
                final Calendar cldr = Calendar.getInstance();
                int hour = cldr.get(Calendar.HOUR_OF_DAY);
                int minutes = cldr.get(Calendar.MINUTE);
                // time picker dialog
                timePickerDialog = new TimePickerDialog(getActivity(), TimePickerDialog.THEME_HOLO_LIGHT,
                        new TimePickerDialog.OnTimeSetListener() {
                            // The callback hour runs 0 to 23, and hour and minute are joined
                            // without padding: 9:05 becomes 9:5, and 14:30 stays 14:30.
                            @Override
                            public void onTimeSet(TimePicker tp, int sHour, int sMinute) {
                                tobField.setText(sHour + ":" + sMinute);
                            }
                        }, hour, minutes, false);
                timePickerDialog.show();
            }
        });

        profileImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            }
        });

        // The country list is only fetched when the personal group enters edit mode, so before
        // that the dialog gets null.
        countryField.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AppUtils2.showSearchDialog(getActivity(), countryField, countryOptions);
            }
        });

        // The qualification and income lists are filled by the career toggle's qual and income
        // fetches.
        qualificationField.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AppUtils2.showSearchDialog(getActivity(), qualificationField, qualificationOptions);
            }
        });

        annualIncomeField.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AppUtils2.showSearchDialog(getActivity(), annualIncomeField, incomeOptions);
            }
        });

        // The gotra and sub-caste lists come from the social toggle's fetches.
        gotraField.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AppUtils2.showSearchDialog(getActivity(), gotraField, gotraOptions);
            }
        });

        subCasteField.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AppUtils2.showSearchDialog(getActivity(), subCasteField, subCasteOptions);
            }
        });

        // Food options come from the other group's food fetch.
        foodHabitsField.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AppUtils2.showSearchDialog(getActivity(), foodHabitsField, foodOptions);
            }
        });

        // Starts every group read-only, which matches all edit flags starting false.
        setAllFieldsEnabled(false, null);
    }

    /**
     * Copies currentUser into the fields of every group, loads the profile photo, and makes
     * detailsLayout visible last so the details appear already filled. It needs a non-null
     * currentUser, which fetchProfile checks before calling it.
     */
    private void populateFields() {
        //Personal
        firstNameField.setText(currentUser.getFirstName());
        phoneField.setText(currentUser.getPhoneNo());
        emailField.setText(currentUser.getEmailId());
        tobField.setText(currentUser.getTob());
        dobField.setText(currentUser.getDob());
        genderField.setText(currentUser.getGender());
        birthPlaceField.setText(currentUser.getBirthPlace());
        cityField.setText(currentUser.getCity());
        stateField.setText(currentUser.getState());
        countryField.setText(currentUser.getCountry());
        qualificationField.setText(currentUser.getHighestQualification());
        occupationField.setText(currentUser.getOccupation());
        annualIncomeField.setText(currentUser.getIncome());
        employedInField.setText(currentUser.getEmplyedIn());

        aboutMeField.setText(currentUser.getAboutYourself());
        placeOfWorkField.setText(currentUser.getWorkingCity());
        languagesField.setText(currentUser.getLanguagesKnown());
        foodHabitsField.setText(currentUser.getFoodHabits());

        // Only Y, in any case, ticks the box; any other value leaves the checkbox as it is.
        if (currentUser.isNRI().equalsIgnoreCase("Y")) nriCheckBox.setChecked(true);

        String url = currentUser.getProfileUrl();
        // An empty path skips Glide. Otherwise the relative path is appended to uploadsUrl, and
        // the blank-person drawable shows while loading and on failure.
        if (!url.isEmpty())
            Glide
                    .with(getActivity())
                    .load(ApiEndpoints.uploadsUrl + url)
                    .placeholder(R.drawable.ic_person_blank).error(R.drawable.ic_person_blank).into(profileImageView);

        //Social
        religionField.setText(currentUser.getReligion());
        maritalStatusField.setText(currentUser.getMaritalStatus());
        motherTongueField.setText(currentUser.getMotherTongue());
        gotraField.setText(currentUser.getGotra());
        rashiField.setText(currentUser.getRashi());
        subCasteField.setText(currentUser.getSubCaste());
        kuldevataField.setText(currentUser.getKuldevata());

        //Other
        bloodGroupField.setText(currentUser.getBloodGroup());
        heightField.setText(currentUser.getHeight());
        weightField.setText(currentUser.getWeight());
        expectationsField.setText(currentUser.getExpectation());
        complexionField.setText(currentUser.getComplexion());
        smokingField.setText(currentUser.getSmokingHabits());
        drinkingField.setText(currentUser.getDrinkingHabits());


        //Family
        fatherNameField.setText(currentUser.getFatherName());
        fatherPhoneField.setText(currentUser.getFathrPhoneNo());
        motherNameField.setText(currentUser.getMotherName());
        motherPhoneField.setText(currentUser.getMotherPhoneNo());
        detailsLayout.setVisibility(View.VISIBLE);
    }

    /**
     * The social fields switch together; a null drawable removes their backgrounds so they read as
     * plain text when locked.
     */
    private void setSocialFieldsEnabled(boolean state, Drawable drawable) {
        religionField.setEnabled(state);
        maritalStatusField.setEnabled(state);
        motherTongueField.setEnabled(state);
        gotraField.setEnabled(state);
        rashiField.setEnabled(state);
        subCasteField.setEnabled(state);
        kuldevataField.setEnabled(state);
        languagesField.setEnabled(state);

        religionField.setBackground(drawable);
        subCasteField.setBackground(drawable);
        maritalStatusField.setBackground(drawable);
        motherTongueField.setBackground(drawable);
        gotraField.setBackground(drawable);
        rashiField.setBackground(drawable);
        kuldevataField.setBackground(drawable);
        languagesField.setBackground(drawable);
    }

    private void setFamilyFieldsEnabled(boolean state, Drawable drawable) {
        fatherNameField.setEnabled(state);
        fatherPhoneField.setEnabled(state);
        motherNameField.setEnabled(state);
        motherPhoneField.setEnabled(state);

        // Focus moves to the first family field only when unlocking.
        if (state) fatherNameField.requestFocus();

        fatherNameField.setBackground(drawable);
        fatherPhoneField.setBackground(drawable);
        motherNameField.setBackground(drawable);
        motherPhoneField.setBackground(drawable);
    }

    private void setExpectationFieldsEnabled(boolean state, Drawable drawable) {
        expectationsField.setEnabled(state);
        expectationsField.setBackground(drawable);
    }

    /**
     * Same pattern as the other group setters: state sets enabled, and drawable is the background
     * applied, null when locking.
     */
    private void setOtherFieldsEnabled(boolean state, Drawable drawable) {
        bloodGroupField.setEnabled(state);
        heightField.setEnabled(state);
        weightField.setEnabled(state);
        complexionField.setEnabled(state);
        smokingField.setEnabled(state);
        drinkingField.setEnabled(state);
        foodHabitsField.setEnabled(state);

        bloodGroupField.setBackground(drawable);
        heightField.setBackground(drawable);
        weightField.setBackground(drawable);
        complexionField.setBackground(drawable);
        smokingField.setBackground(drawable);
        drinkingField.setBackground(drawable);
        foodHabitsField.setBackground(drawable);
    }

    private void setPersonalFieldsEnabled(boolean state, Drawable drawable) {
        firstNameField.setEnabled(state);
        phoneField.setEnabled(state);
        emailField.setEnabled(state);
        // Date of birth and gender are disabled in both modes, while their backgrounds still
        // follow drawable.
        dobField.setEnabled(false);
        tobField.setEnabled(state);
        birthPlaceField.setEnabled(state);
        cityField.setEnabled(state);
        stateField.setEnabled(state);
        countryField.setEnabled(state);
        genderField.setEnabled(false);
        aboutMeField.setEnabled(state);

        aboutMeField.setBackground(drawable);
        genderField.setBackground(drawable);
        firstNameField.setBackground(drawable);
        phoneField.setBackground(drawable);
        emailField.setBackground(drawable);
        dobField.setBackground(drawable);
        tobField.setBackground(drawable);
        cityField.setBackground(drawable);
        stateField.setBackground(drawable);
        countryField.setBackground(drawable);
        birthPlaceField.setBackground(drawable);
    }

    /**
     * Applies one mode to all six groups; initViews and fetchProfile call it with false and null
     * to lock everything.
     */
    private void setAllFieldsEnabled(boolean mode, Drawable drawable) {
        setPersonalFieldsEnabled(mode, drawable);
        setSocialFieldsEnabled(mode, drawable);
        setCareerFieldsEnabled(mode, drawable);
        setFamilyFieldsEnabled(mode, drawable);
        setOtherFieldsEnabled(mode, drawable);
        setExpectationFieldsEnabled(mode, drawable);
    }

    /**
     * The NRI checkbox is enabled and disabled with the group but keeps its own background.
     */
    private void setCareerFieldsEnabled(boolean state, Drawable drawable) {
        qualificationField.setEnabled(state);
        occupationField.setEnabled(state);
        employedInField.setEnabled(state);
        annualIncomeField.setEnabled(state);
        placeOfWorkField.setEnabled(state);
        nriCheckBox.setEnabled(state);

        annualIncomeField.setBackground(drawable);
        qualificationField.setBackground(drawable);
        occupationField.setBackground(drawable);
        employedInField.setBackground(drawable);
        placeOfWorkField.setBackground(drawable);
    }

    /**
     * GETs masterPath plus url and stores the parsed names in the option list that type selects.
     * Each call stands alone: a 200 or 201 reply replaces that list; any other code shows the
     * generic error dialog and keeps the previous list.
     */
    private void fetchDropdownOptions(String url, final String type) {
        if (NetworkUtils.isNetworkAvailable(getActivity())) {
            Log.e("<============URL", "===============>" + ApiEndpoints.masterPath + url);
            loadingView.setVisibility(View.VISIBLE);
            loadingView.bringToFront();

            HttpGetTask getTask = new HttpGetTask() {
                @Override
                public void onPostExecute(String result) {
                    if (!isAdded()) {
                        return;
                    }
                    Log.e("<==== Result", "==========>" + result);
                    if (getResponseCode() == 200 || getResponseCode() == 201) {
                        // type is matched ignoring case; e.g. qual fills qualificationOptions, and
                        // a type that matches no branch leaves every list unchanged.
                        if (type.equalsIgnoreCase("employed"))
                            employedOptions = AppUtils2.parseNames(result);
                        else if (type.equalsIgnoreCase("occupation"))
                            occupationOptions = AppUtils2.parseNames(result);
                        else if (type.equalsIgnoreCase("maritalStatus"))
                            maritalStatusOptions = AppUtils2.parseNames(result);
                        else if (type.equalsIgnoreCase("rashi"))
                            rashiOptions = AppUtils2.parseNames(result);
                        else if (type.equalsIgnoreCase("tongue"))
                            motherTongueOptions = AppUtils2.parseNames(result);
                        else if (type.equalsIgnoreCase("bloodGrp"))
                            bloodGroupOptions = AppUtils2.parseNames(result);
                        else if (type.equalsIgnoreCase("complexion"))
                            complexionOptions = AppUtils2.parseNames(result);
                        else if (type.equalsIgnoreCase("country"))
                            countryOptions = AppUtils2.parseNames(result);
                        else if (type.equalsIgnoreCase("gotra"))
                            gotraOptions = AppUtils2.parseNames(result);
                        else if (type.equalsIgnoreCase("subcaste"))
                            subCasteOptions = AppUtils2.parseNames(result);
                        else if (type.equalsIgnoreCase("food"))
                            foodOptions = AppUtils2.parseNames(result);
                        else if (type.equalsIgnoreCase("qual"))
                            qualificationOptions = AppUtils2.parseNames(result);
                        else if (type.equalsIgnoreCase("income"))
                            incomeOptions = AppUtils2.parseNames(result);

                    } else
                        AppUtils.showMessageDialog(getResources().getString(R.string.somethingWrong), getActivity());
                    loadingView.setVisibility(View.GONE);
                }
            };

            getTask.execute(ApiEndpoints.masterPath + url);
        } else {
            loadingView.setVisibility(View.GONE);
            AppUtils.showMessageDialog(getResources().getString(R.string.noConnection), getActivity());
        }
    }

    /**
     * POSTs json to url through HttpPostTask and reports the outcome. On 200 or 201 the given
     * message shows as a toast; any other code shows the generic error dialog, and offline shows
     * the no-connection dialog. The caller has already locked the group, so a failure does not
     * reopen it for editing.
     */
    private void submitFormData(String url, String json, final String message) {
        if (NetworkUtils.isNetworkAvailable(getActivity())) {
            Log.e("<============URL", "===============>" + url);
            Log.e("<============Input JSON", "===============>" + json);
            loadingView.setVisibility(View.VISIBLE);
            loadingView.bringToFront();

            HttpPostTask postTask = new HttpPostTask() {
                @Override
                public void onPostExecute(String result) {
                    if (!isAdded()) {
                        return;
                    }
                    Log.e("<==== Result", "==========>" + result);
                    // Only 200 and 201 count as success; the error dialog is shown only while
                    // getActivity is non-null, because its string is read through the activity.
                    if (getResponseCode() == 200 || getResponseCode() == 201) {
                        Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT).show();
                    } else if (getActivity() != null)
                        AppUtils.showMessageDialog(getActivity().getResources().getString(R.string.somethingWrong), getActivity());
                    loadingView.setVisibility(View.GONE);
                }
            };

            postTask.execute(url, json);
        } else {
            loadingView.setVisibility(View.GONE);
            AppUtils.showMessageDialog(getResources().getString(R.string.noConnection), getActivity());
        }
    }

    /**
     * Storage-read and camera permissions; onActivityCreated requests them with request code 1
     * when the check fails.
     */
    String[] permissions =
            new String[]{
                    Manifest.permission.READ_EXTERNAL_STORAGE,
                    Manifest.permission.CAMERA
            };

    int permissionRequestCode = 1;

    /**
     * Runs after onCreateView, so initViews has wired the views before fetchProfile fills them.
     * The host must be an AppCompatActivity with a support action bar for the back-arrow setup.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        AppCompatActivity activity = (AppCompatActivity) getActivity();
        activity.getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_nav_back);
        activity.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        super.onActivityCreated(savedInstanceState);

        fetchProfile();

        // Permissions are requested only when Splash_Activity.hasPermissions returns false for this set.
        if (!Splash_Activity.hasPermissions(getActivity(), permissions))
            ActivityCompat.requestPermissions(getActivity(), permissions, permissionRequestCode);
    }

    /**
     * Inflates the layout, opts into the options menu so that onCreateOptionsMenu is called, and
     * wires the views through initViews before returning the root.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_user_profile, container, false);
        setHasOptionsMenu(true);
        initViews();
        return rootView;
    }

    /**
     * The cast requires the host to be Home_Screen; its drawer title is set on every resume.
     */
    @Override
    public void onResume() {
        super.onResume();
        ((Home_Screen) getActivity()).setDrawerTitle("My Profile", true);
    }

    /**
     * Request code 200 is the one onActivityResult decodes and uploads.
     */
    public void openGallery() {
        Intent galleryIntent = new Intent(Intent.ACTION_PICK);
        galleryIntent.setType("image/*");
        startActivityForResult(galleryIntent, 200);
    }


    /**
     * resultCode is not checked; each branch acts only when data is non-null. Code 100 takes a
     * Bitmap from the data extra and only displays it. Code 200 decodes the picked URI, displays
     * the bitmap and uploads it.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.e("Request Code", "" + requestCode);
        switch (requestCode) {
            case 100:
                if (data != null) {
                    Bundle bundle = data.getExtras();
                    if (bundle != null) {
                        photoBitmap = (Bitmap) bundle.get("data");
                        profileImageView.setImageBitmap(photoBitmap);
                    }
                }
                break;
            case 200:
                if (data != null) {
                    Uri selectedImage = data.getData();
                    try {
                        // If decoding fails, the user is told and nothing is shown or uploaded.
                        photoBitmap = MediaStore.Images.Media.getBitmap(getActivity().getContentResolver(), selectedImage);
                    } catch (IOException e) {
                        e.printStackTrace();
                        AppUtils.showMessageDialog(getResources().getString(R.string.somethingWrong), getActivity());
                        break;
                    }
                    profileImageView.setImageBitmap(photoBitmap);
                    uploadProfilePicture();
                }
                break;
        }
    }

    /**
     * The profilePic item gets its own click listener, which opens the gallery and returns true to
     * consume the click.
     */
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.side_menu1, menu);//your custom default menu
        if (menu != null) {
            menu.findItem(R.id.profilePic).setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
                @Override
                public boolean onMenuItemClick(MenuItem item) {
                    openGallery();
                    return true;
                }
            });
        }
        super.onCreateOptionsMenu(menu, inflater);
    }
}
