/*
 * Registration step for family details. Save requires the father's name and phone; the mother's
 * fields are optional and are sent as typed, even if empty. The request carries the pk and email
 * from the shared New_Registration.profile. On a 200 or 201 response that is not the "required
 * fields" message, all four values are copied into that profile, step 5 is marked done, and
 * AboutDetailsFragment is shown.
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

import org.json.JSONException;
import org.json.JSONObject;

import app.net.ApiEndpoints;
import app.net.AppUtils;
import app.net.AppUtils2;
import app.net.HttpPostTask;
import app.net.NetworkUtils;

/**
 * Family step of registration; on success it stores the parents' details and opens
 * AboutDetailsFragment.
 */
public class FamilyDetailsFragment extends Fragment {


    private View rootView;
    /**
     * One loading indicator for the single save request; it is shown before the request and hidden
     * when the response is handled.
     */
    private View progressBar;

    private EditText fatherNameEditText;
    private EditText fatherPhoneEditText;
    private EditText motherNameEditText;
    private EditText motherPhoneEditText;

    /**
     * Its click is the only path to validateForm and the request.
     */
    private Button saveButton;

    /**
     * validates the form whether any mandatory field is missing
     */
    private void validateForm() {
        // Runs on every Save tap, whether or not validation passes.
        AppUtils2.clearSearchPreferences(getActivity());
        // Errors are cleared on three fields, but only the father's two fields can be flagged
        // below.
        fatherNameEditText.setError(null);
        fatherPhoneEditText.setError(null);
        motherNameEditText.setError(null);

        String fatherName = fatherNameEditText.getText().toString();
        String fatherPhone = fatherPhoneEditText.getText().toString();
        String motherName = motherNameEditText.getText().toString();
        String motherPhone = motherPhoneEditText.getText().toString();


        boolean cancel = false;
        View focusView = null;

        // If both father fields are empty, both get an error and focus goes to the phone field,
        // the last one checked.
        if (TextUtils.isEmpty(fatherName)) {
            fatherNameEditText.setError(getString(R.string.error_field_required));
            focusView = fatherNameEditText;
            cancel = true;
        }
        if (TextUtils.isEmpty(fatherPhone)) {
            fatherPhoneEditText.setError(getString(R.string.error_field_required));
            focusView = fatherPhoneEditText;
            cancel = true;
        }
        // cancel is true only when a check above set focusView, so focusView is not null here.
        if (cancel) {
            focusView.requestFocus();
        } else {
            progressBar.setVisibility(View.VISIBLE);
            progressBar.bringToFront();
            sendToServer();
        }
    }


    /**
     * build json from onscreen inputs
     */
    private String buildRequestJson() {
        JSONObject json = new JSONObject();
        try {
            // The pk set when sign-up succeeded identifies which registration record the family
            // data belongs to.
            json.put("id", New_Registration.profile.getPk());
            json.put("emailId", New_Registration.profile.getEmailId());
            json.put("fatherName", fatherNameEditText.getText().toString());
            json.put("fatherPhoneNo", fatherPhoneEditText.getText().toString());
            json.put("motherName", motherNameEditText.getText().toString());
            // Empty mother fields are sent as empty strings, not left out.
            json.put("motherPhoneNo", motherPhoneEditText.getText().toString());
        } catch (JSONException e) {
            // On a JSONException the trace is printed, and the keys already added are still
            // returned.
            e.printStackTrace();
        }
        return json.toString();
    }


    /**
     * initialize screen views
     */
    private void bindViews() {
        progressBar = rootView.findViewById(R.id.progressBar_Loading);

        fatherNameEditText = (EditText) rootView.findViewById(R.id.fatherNameEditText);
        fatherPhoneEditText = (EditText) rootView.findViewById(R.id.fatherPhoneNoEditText);
        motherNameEditText = (EditText) rootView.findViewById(R.id.motherNameEditText);
        motherPhoneEditText = (EditText) rootView.findViewById(R.id.motherPhoneNoEditText);

        saveButton = (Button) rootView.findViewById(R.id.saveContinue);

        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                validateForm();
            }
        });

    }

    /**
     * handles the json-response from the service
     */
    private void sendToServer() {
        // With no network, nothing is sent: the bar is hidden and a no-connection dialog is shown.
        if (NetworkUtils.isNetworkAvailable(getActivity())) {
            Log.e("<============URL", "===============>" + ApiEndpoints.familyDetailsUrl);
            // buildRequestJson is called here for the log and again for execute; both calls read
            // the fields at the same moment.
            Log.e("<============Input JSON", "===============>" + buildRequestJson());
            progressBar.setVisibility(View.VISIBLE);
            progressBar.bringToFront();
            new HttpPostTask() {
                @Override
                public void onPostExecute(String result) {
                    // Returns before touching views or the activity if the fragment was detached
                    // while the request was running.
                    if (!isAdded()) {
                        return;
                    }
                    Log.e("<==== Result", "==========>" + result);
                    // Only 200 and 201 count as a response to parse; any other code shows a
                    // generic error.
                    if ((HttpPostTask.getResponseCode() == 200) || (HttpPostTask.getResponseCode() == 201)) {
                        // Only the exact "Please enter required fields" text, ignoring case, is a
                        // failure; any other message takes the success path.
                        String message = AppUtils2.parseImage(result);

                        if (!message.equalsIgnoreCase("Please enter required fields")) {
                            // The values are read from the fields when the response arrives, not
                            // when the request was sent.
                            New_Registration.profile.setFatherName(fatherNameEditText.getText().toString());
                            New_Registration.profile.setFathrPhoneNo(fatherPhoneEditText.getText().toString());
                            New_Registration.profile.setMotherName(motherNameEditText.getText().toString());
                            New_Registration.profile.setMotherPhoneNo(motherPhoneEditText.getText().toString());

                            // Marks step 5 of the registration as finished before the next step is
                            // shown.
                            New_Registration.profile.setStep5("done");

                            ((New_Registration) getActivity()).showFragment(new AboutDetailsFragment());
                        } else {
                            // The server's message is shown and the form stays on screen for
                            // correction.
                            AppUtils.showMessageDialog(message, getActivity());
                        }
                    } else {
                        AppUtils.showMessageDialog(getResources().getString(R.string.somethingWrong), getActivity());
                    }
                    // Hidden on every path that gets past the isAdded check.
                    progressBar.setVisibility(View.GONE);
                }
            }.execute(ApiEndpoints.familyDetailsUrl, buildRequestJson());

        } else {
            progressBar.setVisibility(View.GONE);
            AppUtils.showMessageDialog(getResources().getString(R.string.noConnection), getActivity());
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without attaching to the container, which the fragment manager handles;
        // bindViews needs rootView set first.
        rootView = inflater.inflate(R.layout.activity_family_details, container, false);
        bindViews();
        return rootView;
    }
}
