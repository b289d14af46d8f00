/*
 * Collects the other-details step of a registration: blood group, height, weight, complexion,
 * smoking, drinking and food habits. onCreateView inflates the layout and bindViews wires the
 * fields. onActivityCreated then fetches three choice lists from the server into fields that the
 * picker dialogs read. The save button runs validateForm, which calls submitDetails to post the
 * values as JSON once the form is complete. On an accepted reply the values are copied into the
 * shared New_Registration.profile and the host activity is asked to show FamilyDetailsFragment.
 */
package app.fragments;

import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import androidx.fragment.app.Fragment;

import com.draderio.Activities.New_Registration;
import com.draderio.R;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

import app.net.ApiEndpoints;
import app.net.AppUtils;
import app.net.AppUtils2;
import app.net.HttpGetTask;
import app.net.HttpPostTask;
import app.net.NetworkUtils;

public class OtherDetailsFragment extends Fragment {

    /**
     * The blood group, complexion and food habit lists stay null until the matching loadOptions
     * request returns 200 or 201, so a picker opened before then, or after a failed request,
     * receives a null list.
     */
    private ArrayList<String> bloodGroupOptions;
    private EditText bloodGroupField, heightField, weightField, complexionField, smokingField, drinkingField, foodHabitsField;
    /**
     * Smoking and drinking lists are never fetched; bindViews fills both from
     * AppUtils2.getYesNoOptions.
     */
    private ArrayList<String> smokingOptions;
    private ArrayList<String> drinkingOptions;
    private ArrayList<String> foodOptions;
    private Button saveButton;
    private View rootView;
    /**
     * One loading indicator is shared by the submit request and all three option requests, and
     * whichever request finishes first hides it.
     */
    private View progressBar;
    private ArrayList<String> complexionOptions;


    /**
     * Clears old errors, then marks every empty field before deciding, so all missing fields show
     * their error at once. Only when none are empty does it show the loading indicator and call
     * submitDetails.
     */
    private void validateForm() {

        AppUtils2.hideKeyboard(getActivity());

        heightField.setError(null);
        weightField.setError(null);
        complexionField.setError(null);
        bloodGroupField.setError(null);
        smokingField.setError(null);
        drinkingField.setError(null);
        foodHabitsField.setError(null);

        String height = heightField.getText().toString();
        String weight = weightField.getText().toString();
        String complexion = complexionField.getText().toString();
        String bloodGroup = bloodGroupField.getText().toString();
        String smoking = smokingField.getText().toString();
        String drinking = drinkingField.getText().toString();
        String foodHabits = foodHabitsField.getText().toString();

        boolean cancel = false;
        View focusView = null;

        // Checks run in a fixed order and each failing one overwrites focusView, so the last empty
        // field in that order gets focus: with height and smoking both empty, smoking is focused.
        if (TextUtils.isEmpty(height)) {
            heightField.setError(getString(R.string.error_field_required));
            focusView = heightField;
            cancel = true;
        }
        if (TextUtils.isEmpty(weight)) {
            weightField.setError(getString(R.string.error_field_required));
            focusView = weightField;
            cancel = true;
        }
        if (TextUtils.isEmpty(complexion)) {
            complexionField.setError(getString(R.string.error_field_required));
            focusView = complexionField;
            cancel = true;
        }
        if (TextUtils.isEmpty(bloodGroup)) {
            bloodGroupField.setError(getString(R.string.error_field_required));
            focusView = bloodGroupField;
            cancel = true;
        }

        if (TextUtils.isEmpty(drinking)) {
            drinkingField.setError(getString(R.string.error_field_required));
            focusView = drinkingField;
            cancel = true;
        }

        if (TextUtils.isEmpty(smoking)) {
            smokingField.setError(getString(R.string.error_field_required));
            focusView = smokingField;
            cancel = true;
        }

        if (TextUtils.isEmpty(foodHabits)) {
            foodHabitsField.setError(getString(R.string.error_field_required));
            focusView = foodHabitsField;
            cancel = true;
        }

        // focusView is non-null here because cancel is only ever set together with it.
        if (cancel) {
            focusView.requestFocus();
        } else {
            // Shown before submitDetails, which hides it again when there is no connection.
            progressBar.setVisibility(View.VISIBLE);
            progressBar.bringToFront();
            submitDetails();
        }

    }

    /**
     * Reads the current field text on each call, so the logged JSON and the posted JSON are built
     * separately from the same fields. If a put throws, the exception is printed and the object
     * built so far is still returned.
     */
    private String buildRequestJson() {

        JSONObject json = new JSONObject();
        try {

            // The id and email come from the shared profile filled in by earlier steps, not from
            // this form.
            json.put("id", New_Registration.profile.getPk());
            json.put("emailId", New_Registration.profile.getEmailId());
            json.put("bloodGroup", bloodGroupField.getText().toString());
            json.put("complexion", complexionField.getText().toString());
            json.put("smoking", smokingField.getText().toString());
            json.put("drinking", drinkingField.getText().toString());
            json.put("foodhabits", foodHabitsField.getText().toString());
            json.put("weight", weightField.getText().toString());
            json.put("height", heightField.getText().toString());
            json.put("step", "3");

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json.toString();
    }

    /**
     * Must run after rootView is inflated, since every lookup goes through it. Blood group,
     * complexion, smoking, drinking and food habits each open AppUtils2.showSearchDialog when
     * clicked.
     */
    private void bindViews() {

        progressBar = rootView.findViewById(R.id.progressBar_Loading);
        bloodGroupField = (EditText) rootView.findViewById(R.id.bloodGroupSpinner);
        heightField = (EditText) rootView.findViewById(R.id.heightEditText);
        weightField = (EditText) rootView.findViewById(R.id.weightEditText);
        complexionField = (EditText) rootView.findViewById(R.id.complexionSpinner);
        smokingField = (EditText) rootView.findViewById(R.id.smokingHabitsSpinner);
        drinkingField = (EditText) rootView.findViewById(R.id.drinkingHabitsSpinner);
        saveButton = (Button) rootView.findViewById(R.id.saveContinue);
        //Static values
        smokingOptions = AppUtils2.getYesNoOptions();
        drinkingOptions = AppUtils2.getYesNoOptions();
        //Dynamic values
        foodHabitsField = (EditText) rootView.findViewById(R.id.foodHabitsSpinner);

        // Each listener reads its list field at click time, not at bind time, so lists that arrive
        // after binding are still used.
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

        foodHabitsField.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppUtils2.showSearchDialog(getActivity(), foodHabitsField, foodOptions);
            }
        });

        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                validateForm();
            }
        });
    }


    /**
     * Checks connectivity first: with no network it hides the indicator and shows the
     * no-connection message without sending. Otherwise it posts the JSON to
     * ApiEndpoints.otherDetailsUrl and handles the reply in onPostExecute.
     */
    private void submitDetails() {

        if (NetworkUtils.isNetworkAvailable(getActivity())) {
            Log.e("<============URL", "===============>" + ApiEndpoints.otherDetailsUrl);
            Log.e("<============Input JSON", "===============>" + buildRequestJson());

            progressBar.setVisibility(View.VISIBLE);
            progressBar.bringToFront();

            // onPostExecute runs after the request finishes. It reads the fields and the activity
            // again, so it returns at once when the fragment has left its activity.
            new HttpPostTask() {

                @Override
                public void onPostExecute(String result) {
                    if (!isAdded()) {
                        return;
                    }

                    Log.e("<==== Result", "==========>" + result);

                    // Only 200 and 201 count as success; any other code shows the generic error
                    // message.
                    if (getResponseCode() == 200 || getResponseCode() == 201) {
                        String status = AppUtils2.parseImage(result);
                        // A success code can still carry a rejection: when the status string from
                        // AppUtils2.parseImage equals "Please enter required fields", ignoring
                        // case, it is shown in a dialog and the step does not advance.
                        if (!status.equalsIgnoreCase("Please enter required fields")) {

                            New_Registration.profile.setBloodGroup(bloodGroupField.getText().toString());
                            New_Registration.profile.setComplexion(complexionField.getText().toString());
                            New_Registration.profile.setSmokingHabits(smokingField.getText().toString());
                            New_Registration.profile.setDrinkingHabits(drinkingField.getText().toString());
                            New_Registration.profile.setWeight(weightField.getText().toString());
                            New_Registration.profile.setHeight(heightField.getText().toString());
                            New_Registration.profile.setFoodHabits(foodHabitsField.getText().toString());
                            // The profile is updated from the fields as they read when the reply
                            // arrives. The step is then marked done, and the activity switches to
                            // FamilyDetailsFragment, which requires the activity to be a
                            // New_Registration for the cast.
                            New_Registration.profile.setStep4("done");

                            ((New_Registration) getActivity()).showFragment(new FamilyDetailsFragment());

                        } else {
                            AppUtils.showMessageDialog(status, getActivity());
                        }
                    } else {
                        AppUtils.showMessageDialog(getResources().getString(R.string.somethingWrong), getActivity());
                    }
                    // Reached on every branch after the isAdded check, so the indicator is hidden
                    // whether the submit was accepted or not.
                    progressBar.setVisibility(View.GONE);
                }
            }.execute(ApiEndpoints.otherDetailsUrl, buildRequestJson());
        } else {
            progressBar.setVisibility(View.GONE);
            AppUtils.showMessageDialog(getResources().getString(R.string.noConnection), getActivity());
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        rootView = inflater.inflate(R.layout.activity_other_details,
                container, false);

        bindViews();

        return rootView;
    }

    /**
     * Starts three independent GET requests. The lists may arrive in any order, and each reply
     * fills only its own field.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        loadOptions(ApiEndpoints.bloodGroupPath, "bloodGrp");
        loadOptions(ApiEndpoints.complexionPath, "complexion");
        loadOptions(ApiEndpoints.foodHabitsPath, "food");
    }

    /**
     * Sends a GET to masterPath plus path and uses option as a tag to choose which list receives
     * the parsed names. A tag that matches none of the three, compared ignoring case, leaves every
     * list unchanged.
     */
    private void loadOptions(String path, final String option) {

        if (NetworkUtils.isNetworkAvailable(getActivity())) {
            Log.e("<============URL", "===============>" + ApiEndpoints.masterPath + path);
            Log.e("<============Input JSON", "===============>" + buildRequestJson());

            progressBar.setVisibility(View.VISIBLE);
            progressBar.bringToFront();

            new HttpGetTask() {

                @Override
                public void onPostExecute(String result) {
                    // The callback runs after the request finishes; once the fragment is detached
                    // it returns before touching views, resources or the activity.
                    if (!isAdded()) {
                        return;
                    }

                    Log.e("<==== Result", "==========>" + result);

                    if (getResponseCode() == 200 || getResponseCode() == 201) {
                        if (option.equalsIgnoreCase("bloodGrp")) {
                            bloodGroupOptions = AppUtils2.parseNames(result);
                        } else if (option.equalsIgnoreCase("complexion")) {
                            complexionOptions = AppUtils2.parseNames(result);
                        } else if (option.equalsIgnoreCase("food")) {
                            foodOptions = AppUtils2.parseNames(result);
                        }
                    } else {
                        AppUtils.showMessageDialog(getResources().getString(R.string.somethingWrong), getActivity());
                    }
                    progressBar.setVisibility(View.GONE);
                }
            }.execute(ApiEndpoints.masterPath + path);
        } else {
            progressBar.setVisibility(View.GONE);
            AppUtils.showMessageDialog(getResources().getString(R.string.noConnection), getActivity());
        }
    }
}
