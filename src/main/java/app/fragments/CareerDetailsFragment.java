/*
 * Registration step for career details. When the activity is created, four GET requests fill the
 * option lists that the occupation, employed-in, qualification and income fields show in a search
 * dialog when tapped. Save checks that all five text fields are filled, then posts them with the
 * pk and email already held in the shared New_Registration.profile. On a 200 or 201 response that
 * is not the "required fields" message, the values are copied into that profile, step 2 is marked
 * done, and SocialDetailsFragment is shown. One progress bar serves every request, and any
 * response hides it.
 */
package app.fragments;

import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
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

/**
 * Collects the career step of the registration flow, posts it, and on success stores the values in
 * New_Registration.profile and moves on to SocialDetailsFragment.
 */
public class CareerDetailsFragment extends Fragment {
    /**
     * Inflated in onCreateView; every view lookup in bindViews goes through it, so bindViews must
     * run after inflation.
     */
    private View rootView;
    /**
     * Shared by the four dropdown loads and the save request; whichever response arrives first
     * hides it, even if other requests are still running.
     */
    private View progressBar;

    /**
     * All five are required by validateForm; working city is typed, while the other four are
     * filled through the search dialog opened on tap.
     */
    private EditText occupationEditText;
    private EditText employedInEditText;
    private EditText workingCityEditText;
    private EditText annualIncomeEditText;
    private EditText qualificationEditText;

    /**
     * Only affects the "NRI" value sent to the server ("Y" when checked, otherwise "N"); it is not
     * copied into the profile on success.
     */
    private CheckBox nriCheckbox;
    private Button saveButton;

    /**
     * Each list is filled by loadDropdown according to its type tag and stays null until that
     * request returns 200 or 201.
     */
    private ArrayList<String> occupationOptions;
    private ArrayList<String> employedInOptions;
    private ArrayList<String> annualIncomeOptions;
    private ArrayList<String> qualificationOptions;



    /**
     * validates the form whether any mandatory field is missing
     */
    private void validateForm() {
        // Called on every Save tap, before validation and whether or not validation passes.
        AppUtils2.clearSearchPreferences(getActivity());
        // Old errors are cleared first, so a field the user has since filled loses its message.
        qualificationEditText.setError(null);
        occupationEditText.setError(null);
        employedInEditText.setError(null);
        workingCityEditText.setError(null);
        annualIncomeEditText.setError(null);

        String qualification = qualificationEditText.getText().toString();
        String occupation = occupationEditText.getText().toString();
        String employedIn = employedInEditText.getText().toString();
        String workingCity = workingCityEditText.getText().toString();
        String annualIncome = annualIncomeEditText.getText().toString();

        boolean cancel = false;
        View focusView = null;

        // Every empty field gets an error, but focus goes to the last empty one in this order:
        // qualification, working city, employed-in, occupation, income. For example, if
        // qualification and income are both empty, both show the error and income gets focus.
        if (TextUtils.isEmpty(qualification)) {
            qualificationEditText.setError(getString(R.string.error_field_required));
            focusView = qualificationEditText;
            cancel = true;
        }
        if (TextUtils.isEmpty(workingCity)) {
            workingCityEditText.setError(getString(R.string.error_field_required));
            focusView = workingCityEditText;
            cancel = true;
        }
        if (TextUtils.isEmpty(employedIn)) {
            employedInEditText.setError(getString(R.string.error_field_required));
            focusView = employedInEditText;
            cancel = true;
        }
        if (TextUtils.isEmpty(occupation)) {
            occupationEditText.setError(getString(R.string.error_field_required));
            focusView = occupationEditText;
            cancel = true;
        }
        if (TextUtils.isEmpty(annualIncome)) {
            annualIncomeEditText.setError(getString(R.string.error_field_required));
            focusView = annualIncomeEditText;
            cancel = true;
        }

        // When cancel is true, at least one branch above set focusView, so it is not null here.
        if (cancel) {
            focusView.requestFocus();
        } else {
            // The progress bar is shown before the request is started; sendToServer shows it too,
            // and hides it again on the no-network path.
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
            // The pk is the id stored by ConfirmBasicFragment after sign-up; the server uses it
            // with the email to identify the record being extended.
            json.put("id", New_Registration.profile.getPk());
            json.put("emailId", New_Registration.profile.getEmailId());
            json.put("qualification", qualificationEditText.getText().toString());
            json.put("occupation", occupationEditText.getText().toString());
            // The field's displayed text is sent under the employedInId key as it stands.
            json.put("employedInId", employedInEditText.getText().toString());
            json.put("working_city",workingCityEditText.getText().toString());
            json.put("annual_income", annualIncomeEditText.getText().toString());

            // The checkbox state is read when the JSON is built, so each call reflects the current
            // state.
            if (nriCheckbox.isChecked())
                json.put("NRI", "Y");
            else
                json.put("NRI", "N");

        } catch (JSONException e) {
            // On a JSONException the trace is printed, and whatever keys were already added are
            // still returned.
            e.printStackTrace();
        }
        return json.toString();
    }


    /**
     * initialize screen views
     */
    private void bindViews() {
        progressBar = rootView.findViewById(R.id.progressBar_Loading);

        qualificationEditText = (EditText)rootView.findViewById(R.id.highestQualificationEditText);
        occupationEditText = (EditText) rootView.findViewById(R.id.ocupationSpinner);
        employedInEditText = (EditText) rootView.findViewById(R.id.employedInSpinner);
        workingCityEditText = (EditText) rootView.findViewById(R.id.placeOfWorkEditText);
        annualIncomeEditText = (EditText)rootView.findViewById(R.id.annualIncomeEditText);
        nriCheckbox = (CheckBox)rootView.findViewById(R.id.nriCheckbox);
        saveButton = (Button)rootView.findViewById(R.id.saveContinue);

        // Save is the only path that leads to sendToServer.
        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View view) {
                validateForm();
            }
        });

        // The list field is read when the tap happens, not when the listener is set, so a list
        // that arrives after binding is used on the next tap.
        occupationEditText.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View view) {
                AppUtils2.showSearchDialog(getActivity(),occupationEditText, occupationOptions);
            }
        });

        employedInEditText.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View view) {
                AppUtils2.showSearchDialog(getActivity(),employedInEditText, employedInOptions);
            }
        });

        qualificationEditText.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View view) {
                AppUtils2.showSearchDialog(getActivity(),qualificationEditText, qualificationOptions);
            }
        });


        annualIncomeEditText.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View view) {
                AppUtils2.showSearchDialog(getActivity(),annualIncomeEditText, annualIncomeOptions);
            }
        });
    }

    /**
     * handles the json-response from the service
     */
    private void sendToServer() {

        // Without a network, no request is made: the bar is hidden and a no-connection dialog is
        // shown.
        if(NetworkUtils.isNetworkAvailable(getActivity()))
        {
            Log.e("<============URL", "===============>" + ApiEndpoints.careerDetailsUrl);
            // buildRequestJson runs once here for the log and again for execute; both calls read
            // the same fields at the same moment.
            Log.e("<============Input JSON", "===============>" + buildRequestJson());
            progressBar.setVisibility(View.VISIBLE);
            progressBar.bringToFront();
            // The URL and JSON body are passed as the task's two arguments; onPostExecute handles
            // the response.
            new HttpPostTask()
            {
                @Override
                public void onPostExecute(String result)
                {
                    // If the fragment was detached before the response, this returns before
                    // touching views, resources or the activity, which would fail without a host.
                    if (!isAdded()) {
                        return;
                    }
                    Log.e("<==== Result", "==========>" + result);
                    // The response code is read from HttpPostTask itself, not from this task
                    // instance; only 200 and 201 count as success.
                    if ((HttpPostTask.getResponseCode() == 200) || (HttpPostTask.getResponseCode() == 201))
                    {
                        // Success is decided only by comparing with one exact message, ignoring
                        // case: any other parsed message, whatever it says, takes the success
                        // path.
                        String message = AppUtils2.parseImage(result);

                        if (!message.equalsIgnoreCase("Please enter required fields"))
                        {
                            // The profile receives the field values as they are when the response
                            // arrives, not as they were when the request was sent.
                            New_Registration.profile.setHighestQualification(qualificationEditText.getText().toString());
                            New_Registration.profile.setOccupation(occupationEditText.getText().toString());
                            New_Registration.profile.setEmplyedIn(employedInEditText.getText().toString());
                            New_Registration.profile.setWorkingCity(workingCityEditText.getText().toString());
                            New_Registration.profile.setIncome(annualIncomeEditText.getText().toString());
                            // Marks step 2 of the registration as finished before the next step is
                            // shown.
                            New_Registration.profile.setStep2("done");
                            ((New_Registration)getActivity()).showFragment(new SocialDetailsFragment());
                        }
                        else
                        {
                            // The server's "required fields" message is shown as it is, and the
                            // form stays on screen for correction.
                            AppUtils.showMessageDialog(message, getActivity());
                        }
                    }
                    else
                    {
                        // Any other response code shows a generic error and leaves the profile
                        // unchanged.
                        AppUtils.showMessageDialog(getResources().getString(R.string.somethingWrong), getActivity());
                    }

                    // Hidden on every path that gets past the isAdded check.
                    progressBar.setVisibility(View.GONE);
                }
            }.execute(ApiEndpoints.careerDetailsUrl, buildRequestJson());

        }else{
            progressBar.setVisibility(View.GONE);
            AppUtils.showMessageDialog(getResources().getString(R.string.noConnection),getActivity());
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without attaching, because the fragment manager adds the returned view to the
        // container.
        rootView = inflater.inflate(R.layout.activity_career_details, container, false);
        bindViews();
        return rootView;
    }
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The four loads start one after another and finish in any order; each response fills only
        // the list named by its type tag.
        loadDropdown(ApiEndpoints.occupationPath,"occupation");
        loadDropdown(ApiEndpoints.employedInPath,"employed");
        loadDropdown(ApiEndpoints.highestQualificationPath,"qual");
        loadDropdown(ApiEndpoints.annualIncomePath,"income");
    }

    /**
     * loading dropdown items from service<br>
     * processes according to the request type
     */
    private void loadDropdown(final String path, final String type) {
        // Each load checks the network on its own, so with no connection the no-connection dialog
        // can appear once per load.
        if(NetworkUtils.isNetworkAvailable(getActivity()))
        {
            // The full URL is the shared master path with the per-list path appended.
            Log.e("<============URL", "===============>" + ApiEndpoints.masterPath+path);
            progressBar.setVisibility(View.VISIBLE);
            progressBar.bringToFront();
            // The GET takes only the URL; the list type is captured from the method's final
            // parameter.
            new HttpGetTask()
            {
                @Override
                public void onPostExecute(String result)
                {
                    // The same detach check as the save request, so a late response does not touch
                    // a fragment that has been removed.
                    if (!isAdded()) {
                        return;
                    }
                    Log.e("<==== Result", "==========>" + result);
                    if ((HttpGetTask.getResponseCode() == 200) || (HttpGetTask.getResponseCode() == 201))
                    {
                        // The type tags must match the ones passed in onActivityCreated; an unknown tag is
                        // ignored silently.
                        if (type.equalsIgnoreCase("employed")){
                            // Replaces the whole list with the names parsed from the response.
                            employedInOptions = AppUtils2.parseNames(result);
                        }else if (type.equalsIgnoreCase("occupation")){
                            occupationOptions = AppUtils2.parseNames(result);
                        }else if (type.equalsIgnoreCase("qual")){
                            qualificationOptions = AppUtils2.parseNames(result);
                        }else if (type.equalsIgnoreCase("income")){
                            annualIncomeOptions = AppUtils2.parseNames(result);
                        }
                    }
                    else
                    {
                        // A failed load leaves that list as it was (null if it never loaded) and
                        // shows a generic error.
                        AppUtils.showMessageDialog(getResources().getString(R.string.somethingWrong), getActivity());
                    }
                    // Hides the shared bar even if other loads or the save request are still
                    // pending.
                    progressBar.setVisibility(View.GONE);
                }
            }.execute(ApiEndpoints.masterPath+path);

        }else{
            progressBar.setVisibility(View.GONE);
            AppUtils.showMessageDialog(getResources().getString(R.string.noConnection), getActivity());
        }
    }
}
