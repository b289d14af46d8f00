/*
 * Collects the personal-details step of a registration: date and time of birth, gender, birth
 * place, city, state and country. onCreateView inflates the layout and bindViews wires the fields,
 * attaching a date picker, a time picker and two list pickers. onActivityCreated then fetches the
 * country list and sets the fixed gender list. The save button runs validateAndSave, which writes
 * the values into the shared New_Registration.profile and asks the host activity to show
 * ConfirmBasicFragment, without sending a request of its own.
 */
package app.fragments;

import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TimePicker;

import androidx.fragment.app.Fragment;

import com.draderio.Activities.New_Registration;
import com.draderio.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;

import app.net.ApiEndpoints;
import app.net.AppUtils;
import app.net.AppUtils2;
import app.net.HttpGetTask;
import app.net.NetworkUtils;

public class PersonalDetailsFragment extends Fragment {

    private EditText dobField, genderField, birthPlaceField, cityField, stateField, countryField, timeOfBirthField;
    private Button saveButton;
    /**
     * genderOptions is set in onActivityCreated from a fixed list, while countryOptions stays null
     * until the country request returns 200 or 201.
     */
    private ArrayList<String> genderOptions;
    private ArrayList<String> countryOptions;
    /**
     * The picker dialogs are kept in fields but rebuilt on every tap of their field.
     */
    private DatePickerDialog datePickerDialog;
    private TimePickerDialog timePickerDialog;
    private View rootView;
    private View progressBar;

    /**
     * Only date of birth, birth place, city, state and country are required. Time of birth and
     * gender are never checked, so either can be saved empty.
     */
    private void validateAndSave() {

        AppUtils2.hideKeyboard(getActivity());

        dobField.setError(null);
        timeOfBirthField.setError(null);
        birthPlaceField.setError(null);
        cityField.setError(null);
        stateField.setError(null);
        countryField.setError(null);

        String dob = dobField.getText().toString();
        String timeOfBirth = timeOfBirthField.getText().toString();
        String birthPlace = birthPlaceField.getText().toString();
        String city = cityField.getText().toString();
        String state = stateField.getText().toString();
        String country = countryField.getText().toString();

        boolean cancel = false;
        View focusView = null;

        // Each failing check overwrites focusView, so the last empty field in check order gets
        // focus: with dob and state both empty, state is focused.
        if (TextUtils.isEmpty(dob)) {
            dobField.setError(getString(R.string.error_field_required));
            focusView = dobField;
            cancel = true;
        }
        if (TextUtils.isEmpty(birthPlace)) {
            birthPlaceField.setError(getString(R.string.error_field_required));
            focusView = birthPlaceField;
            cancel = true;
        }
        if (TextUtils.isEmpty(city)) {
            cityField.setError(getString(R.string.error_field_required));
            focusView = cityField;
            cancel = true;
        }
        if (TextUtils.isEmpty(state)) {
            stateField.setError(getString(R.string.error_field_required));
            focusView = stateField;
            cancel = true;
        }

        if (TextUtils.isEmpty(country)) {
            countryField.setError(getString(R.string.error_field_required));
            focusView = countryField;
            cancel = true;
        }

        if (cancel) {
            focusView.requestFocus();
        } else {

            // On success the values go straight into the shared profile and nothing is sent to the
            // server. The activity must be a New_Registration for the cast that switches to
            // ConfirmBasicFragment.
            New_Registration.profile.setDob(dob);
            New_Registration.profile.setTob(timeOfBirth);
            New_Registration.profile.setBirthPlace(birthPlace);
            New_Registration.profile.setCity(city);
            New_Registration.profile.setState(state);
            New_Registration.profile.setCountry(country);
            New_Registration.profile.setGender(genderField.getText().toString());
            ((New_Registration) getActivity()).showFragment(new ConfirmBasicFragment());
        }
    }

    /**
     * Must run after rootView is inflated. Country and gender open AppUtils2.showSearchDialog with
     * whatever list the field holds at click time.
     */
    private void bindViews() {

        progressBar = rootView.findViewById(R.id.progressBar_Loading);
        dobField = (EditText) rootView.findViewById(R.id.dobEditText);
        timeOfBirthField = (EditText) rootView.findViewById(R.id.tobEditText);
        genderField = (EditText) rootView.findViewById(R.id.genderSpinner);
        birthPlaceField = (EditText) rootView.findViewById(R.id.birthPlaceEditText);
        cityField = (EditText) rootView.findViewById(R.id.cityEditText);
        stateField = (EditText) rootView.findViewById(R.id.stateEditText);
        countryField = (EditText) rootView.findViewById(R.id.countryEditText);
        saveButton = (Button) rootView.findViewById(R.id.saveContinue);

        countryField.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppUtils2.showSearchDialog(getActivity(), countryField, countryOptions);
            }
        });
        genderField.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppUtils2.showSearchDialog(getActivity(), genderField, genderOptions);
            }
        });


        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                validateAndSave();
            }
        });

        dobField.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The dialog opens on today's date on every tap, not on a date already in the
                // field.
                final Calendar c = Calendar.getInstance();
                int mDay = c.get(Calendar.DAY_OF_MONTH);
                int mMonth = c.get(Calendar.MONTH);
                int mYear = c.get(Calendar.YEAR);

                datePickerDialog = new DatePickerDialog(getActivity(), R.style.DialogTheme,
                        new DatePickerDialog.OnDateSetListener() {

                            @Override
                            public void onDateSet(DatePicker view, int year,
                                                  int monthOfYear, int dayOfMonth) {
                                Calendar cl = Calendar.getInstance();
                                // The picker's month is zero-based, as Calendar.set expects, so
                                // picking 5 March 1990 gives monthOfYear 2 and the text
                                // 1990-03-05.
                                cl.set(year, monthOfYear, dayOfMonth);
                                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");

                                String dateString = sdf.format(cl.getTime());
                                dobField.setText(dateString);
                            }
                        }, mYear, mMonth, mDay);
                // Caps the selectable range at the current moment, so a future birth date can't be
                // picked.
                datePickerDialog.getDatePicker().setMaxDate(System
                        .currentTimeMillis());
                datePickerDialog.show();
            }
        });

        timeOfBirthField.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final Calendar c = Calendar.getInstance();
                int mHour = c.get(Calendar.HOUR_OF_DAY);
                int mMinute = c.get(Calendar.MINUTE);

                // Launch Time Picker Dialog
                timePickerDialog = new TimePickerDialog(getActivity(),
                        TimePickerDialog.THEME_HOLO_LIGHT, new TimePickerDialog.OnTimeSetListener() {

                    @Override
                    public void onTimeSet(TimePicker view, int hourOfDay,
                                          int minute) {
                        // The dialog shows a 12-hour clock, but hourOfDay runs from 0 to 23 and
                        // neither part is zero-padded: 2:05 PM is stored as 14:5.
                        timeOfBirthField.setText(hourOfDay + ":" + minute);
                    }
                }, mHour, mMinute, false);
                timePickerDialog.show();
            }
        });
    }

    /**
     * Runs after onCreateView, so progressBar is already bound when loadOptions uses it.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        loadOptions(ApiEndpoints.countriesPath, "country");
        genderOptions = AppUtils2.getGenderOptions();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment

        rootView = inflater.inflate(R.layout.activity_personal_details,
                container, false);

        bindViews();

        return rootView;
    }

    /**
     * Sends a GET to masterPath plus path when a network is available. Only the "country" tag,
     * compared ignoring case, stores a result, and any code other than 200 or 201 shows the
     * generic error. Without a network it hides the indicator and shows the no-connection message.
     */
    private void loadOptions(String path, final String option) {

        if (NetworkUtils.isNetworkAvailable(getActivity())) {
            Log.e("<============URL", "===============>" + ApiEndpoints.masterPath + path);

            progressBar.setVisibility(View.VISIBLE);
            progressBar.bringToFront();

            new HttpGetTask() {

                @Override
                public void onPostExecute(String result) {
                    // Returns early once the fragment is detached, since the rest reads resources
                    // and the activity.
                    if (!isAdded()) {
                        return;
                    }

                    Log.e("<==== Result", "==========>" + result);

                    if (getResponseCode() == 200 || getResponseCode() == 201) {
                        if (option.equalsIgnoreCase("country")) {
                            countryOptions = AppUtils2.parseNames(result);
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
