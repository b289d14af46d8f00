/*
 * Lets the user build a profile search filter from multi-select lists, an age range and an NRI
 * checkbox. The lists cover marital status, rashi, mother tongue, occupation and state.
 * onCreateView inflates the layout and binds the views and click listeners. onActivityCreated then
 * requests four option lists from the master endpoints, collects state names from the cached
 * Splash_Activity.profiles, and restores any selection saved in the "Gsb_Soirika_Pai" preferences.
 * Apply checks that at least one filter is set, stores every selection and returns to the previous
 * screen. Cancel and Clear All also return, after recording "cancel" or clearing the stored search
 * settings.
 */
package app.fragments;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.draderio.Activities.Splash_Activity;
import com.draderio.R;

import java.util.ArrayList;

import app.net.ApiEndpoints;
import app.net.AppUtils;
import app.net.AppUtils2;
import app.net.HttpGetTask;
import app.net.NetworkUtils;

public class FilterFragment extends Fragment implements View.OnClickListener {
            private View progressBar;


            /**
             * The selected lists start empty and are replaced by deserialized lists when a saved
             * filter is restored. Each list is handed to the multi-select dialog together with its
             * input field.
             */
            public ArrayList<String> selectedStates = new ArrayList<>();
            /**
             * The first three option lists stay null until their server response arrives.
             * Occupation starts empty. States are filled locally rather than fetched.
             */
            private ArrayList<String> maritalStatusOptions = null;
            private ArrayList<String> rashiOptions = null;
            private ArrayList<String> motherTongueOptions = null;
            private ArrayList<String> stateOptions = new ArrayList<>();
            private ArrayList<String> occupationOptions = new ArrayList<>();

            private ArrayList<String> selectedMaritalStatuses = new ArrayList<>();
            private ArrayList<String> selectedRashis = new ArrayList<>();
            private ArrayList<String> selectedMotherTongues = new ArrayList<>();
            private ArrayList<String> selectedOccupations = new ArrayList<>();

            /**
             * Returns false as soon as any selection list is non-empty, the NRI box is checked or
             * either age field holds text. For example, nothing selected but a minimum age of "21"
             * gives false, so Apply saves. All lists empty, the box unchecked and both ages blank
             * gives true.
             */
            private boolean isFilterEmpty() {
                if ((selectedMaritalStatuses != null && selectedMaritalStatuses.size() > 0)
                        || (selectedOccupations != null && selectedOccupations.size() > 0) ||
                        (selectedMotherTongues != null && selectedMotherTongues.size() > 0) ||
                        (selectedRashis != null && selectedRashis.size() > 0) ||
                        (selectedStates != null && selectedStates.size() > 0) ||
                        (nriCheckBox.isChecked() ||
                                ! minAgeInput.getText().toString().equalsIgnoreCase("") ||
                                ! maxAgeInput.getText().toString().equalsIgnoreCase("")))
                    return false;
                else
                    return true;
            }

            /**
             * Must run before onActivityCreated, which writes restored values into these fields.
             * This fragment's onClick serves as the single listener for all eight clickable views
             * and dispatches by view id.
             */
            private void bindViews() {
                progressBar = rootView.findViewById(R.id.progressBar_Loading);
                nriCheckBox = (CheckBox) rootView.findViewById(R.id.nriCheckbox);
                minAgeInput = (EditText) rootView.findViewById(R.id.age1);
                maxAgeInput = (EditText) rootView.findViewById(R.id.age2);
                clearAllView = (TextView) rootView.findViewById(R.id.clearAll);
                maritalStatusInput = (EditText) rootView.findViewById(R.id.maritalStatusSpinner);
                occupationInput = (EditText) rootView.findViewById(R.id.occupationSpinner);
                motherTongueInput = (EditText) rootView.findViewById(R.id.motherTongueSpinner);
                rashiInput = (EditText) rootView.findViewById(R.id.rashiSpinner);
                stateInput = (EditText) rootView.findViewById(R.id.stateEditText);
                cancelButton = (Button) rootView.findViewById(R.id.cancel);
                applyButton = (Button) rootView.findViewById(R.id.apply);

                maritalStatusInput.setOnClickListener(this);
                motherTongueInput.setOnClickListener(this);
                occupationInput.setOnClickListener(this);
                rashiInput.setOnClickListener(this);
                stateInput.setOnClickListener(this);
                cancelButton.setOnClickListener(this);
                applyButton.setOnClickListener(this);
                clearAllView.setOnClickListener(this);
            }

    public void applyFilters(){
        saveFilters();
    }

    public void saveFilters(){
        // Each list is stored as a JSON array string, for example ["Single","Divorced"], under the
        // same key that onActivityCreated reads. Ages are saved as raw text, which may be empty.
        SharedPreferences.Editor editor = getActivity().getSharedPreferences("Gsb_Soirika_Pai", Context.MODE_PRIVATE).edit();
        Gson gson = new Gson();
        editor.putString("maritalStatusSelected", gson.toJson(selectedMaritalStatuses));
        editor.putString("occupationSelected", gson.toJson(selectedOccupations));
        editor.putString("motherTongueSelected", gson.toJson(selectedMotherTongues));
        editor.putString("stateSelected", gson.toJson(selectedStates));
        editor.putString("rashiSelected", gson.toJson(selectedRashis));
        editor.putString("age1", minAgeInput.getText().toString());
        editor.putString("age2", maxAgeInput.getText().toString());
        editor.putBoolean("nri", nriCheckBox.isChecked());
        // An empty callFrom marks a close by Apply, as opposed to the "cancel" that the Cancel
        // button writes.
        editor.putString("callFrom", "");
        // commit writes synchronously, so the values are stored before onBackPressed leaves this
        // screen.
        editor.commit();
        getActivity().onBackPressed();
    }

            public FilterFragment() {

            }

            private View rootView;
            private CheckBox nriCheckBox;
            private EditText maritalStatusInput;
            private EditText occupationInput;

            private EditText motherTongueInput;
            private EditText rashiInput;
            private EditText minAgeInput;
            private EditText maxAgeInput;
            private EditText stateInput;

            private Button cancelButton;
            private Button applyButton;
            private TextView clearAllView;


            @Override
            public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container,
                                     Bundle savedInstanceState) {
                // Inflate the layout for this fragment
                rootView =  inflater.inflate(R.layout.fragment_filter, container, false);
                setHasOptionsMenu(false);
                bindViews();

                return rootView;
            }

            @Override
            public void onCreateOptionsMenu(@NonNull Menu menu, @NonNull MenuInflater inflater) {
                super.onCreateOptionsMenu(menu, inflater);
            }

            @Override
            public void onClick(View v) {
                switch (v.getId()){
                    // Cancel keeps any filter values saved earlier and only records "cancel" under
                    // callFrom before going back.
                    case R.id.cancel:
                        AppUtils2.hideKeyboard(getActivity());
                        SharedPreferences.Editor editor = getActivity().getSharedPreferences("Gsb_Soirika_Pai", Context.MODE_PRIVATE).edit();
                        editor.putString("callFrom", "cancel");
                        editor.commit();
                        getActivity().onBackPressed();
                        break;

                    // Clearing goes through AppUtils2.clearSearchPreferences and then leaves the
                    // screen, instead of resetting the fields in place.
                    case R.id.clearAll:
                        AppUtils2.hideKeyboard(getActivity());
                        AppUtils2.clearSearchPreferences(getActivity());
                        getActivity().onBackPressed();
                        break;

                    // Each dialog gets the current option list, which is still null if its request
                    // has not completed.
                    case R.id.maritalStatusSpinner:
                        AppUtils2.showMultiSelectDialog(getActivity(), maritalStatusOptions, selectedMaritalStatuses, maritalStatusInput);
                        break;
                    case R.id.motherTongueSpinner:
                        AppUtils2.showMultiSelectDialog(getActivity(), motherTongueOptions, selectedMotherTongues, motherTongueInput);
                        break;
                    case R.id.rashiSpinner:
                        AppUtils2.showMultiSelectDialog(getActivity(), rashiOptions, selectedRashis, rashiInput);
                        break;
                    case R.id.stateEditText:
                        AppUtils2.showMultiSelectDialog(getActivity(), stateOptions, selectedStates, stateInput);
                        break;
                    case R.id.occupationSpinner:
                        AppUtils2.showMultiSelectDialog(getActivity(), occupationOptions, selectedOccupations, occupationInput);
                        break;
                    case R.id.apply:
                        AppUtils2.hideKeyboard(getActivity());
                        // If nothing is set, a message is shown and the screen stays open.
                        if(isFilterEmpty())
                            AppUtils.showMessageDialog(getResources().getString(R.string.selectOneFilter), getActivity());
                        else
                            applyFilters();
                        break;
                }
            }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        ((AppCompatActivity)getActivity()).getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_nav_back);
        ((AppCompatActivity)getActivity()).getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        super.onActivityCreated(savedInstanceState);
        // The four requests run independently, and each one hides the shared progress bar when it
        // finishes.
        loadOptions(ApiEndpoints.maritalStatusPath, "maritalStatus");
        loadOptions(ApiEndpoints.rashiPath, "rashi");
        loadOptions(ApiEndpoints.motherTonguePath, "tongue");
        loadOptions(ApiEndpoints.occupationPath, "occupation");
        // The state choices are the states found in the profiles already loaded.
        AppUtils2.collectStates(Splash_Activity.profiles, stateOptions);
        Gson gson = new Gson();
        SharedPreferences preferences = getActivity().getSharedPreferences("Gsb_Soirika_Pai", Context.MODE_PRIVATE);
        // saveFilters always writes this key, so its presence shows that a filter was saved
        // before, and the other keys are read on that basis.
        if(preferences.contains("maritalStatusSelected")){
            // The TypeToken keeps the ArrayList<String> element type for Gson, which type erasure
            // would otherwise lose.
            selectedMaritalStatuses = gson.fromJson(preferences.getString("maritalStatusSelected", ""), new TypeToken<ArrayList<String>>() {}.getType());
            selectedMotherTongues = gson.fromJson(preferences.getString("motherTongueSelected", ""), new TypeToken<ArrayList<String>>() {}.getType());
            selectedStates = gson.fromJson(preferences.getString("stateSelected", ""), new TypeToken<ArrayList<String>>() {}.getType());
            selectedRashis = gson.fromJson(preferences.getString("rashiSelected", ""), new TypeToken<ArrayList<String>>() {}.getType());
            selectedOccupations = gson.fromJson(preferences.getString("occupationSelected", ""), new TypeToken<ArrayList<String>>() {}.getType());
            minAgeInput.setText(preferences.getString("age1", ""));
            maxAgeInput.setText(preferences.getString("age2", ""));
            nriCheckBox.setChecked(preferences.getBoolean("nri", false));

            setSelectedText(selectedMaritalStatuses, maritalStatusInput);
            setSelectedText(selectedMotherTongues, motherTongueInput);
            setSelectedText(selectedStates, stateInput);
            setSelectedText(selectedRashis, rashiInput);
            setSelectedText(selectedOccupations, occupationInput);
        }
    }

    /**
     * Rebuilds the field text from the list, with each item followed by a space:
     * ["Single","Divorced"] becomes "Single Divorced ".
     */
    public void setSelectedText(ArrayList<String> list, EditText editText){
                editText.setText("");
                for(String item: list){
                    editText.append(item+" ");
                }
    }
            /**
             * type selects which option field the parsed names replace. A failed or offline
             * request leaves that field as it was.
             */
            private void loadOptions(String queryPath, final String type){
                if (!NetworkUtils.isNetworkAvailable(getActivity())) {
                    progressBar.setVisibility(View.GONE);
                    AppUtils.showMessageDialog(getResources().getString(R.string.noConnection), getActivity());
                    return;
                }
        
                // The URL is masterPath followed by the path for the requested list.
                Log.e("<============URL", "===============>" + ApiEndpoints.masterPath + queryPath);
                progressBar.setVisibility(View.VISIBLE);
                progressBar.bringToFront();
                new HttpGetTask() {
                    @Override
                    public void onPostExecute(String result) {
                        if (!isAdded()) {
                            return;
                        }
                        Log.e("<==== Result", "==========>" + result);
                        if (getResponseCode() != 200 && getResponseCode() != 201) {
                            AppUtils.showMessageDialog(getResources().getString(R.string.somethingWrong), getActivity());
                        } else {
                            // Matching is case-insensitive, and a type with no matching branch
                            // parses nothing.
                            if (type.equalsIgnoreCase("maritalStatus")) {
                                maritalStatusOptions = AppUtils2.parseNames(result);
                            } else if(type.equalsIgnoreCase("rashi")){
                                rashiOptions = AppUtils2.parseNames(result);
                            } else if(type.equalsIgnoreCase("tongue")){
                                motherTongueOptions = AppUtils2.parseNames(result);
                            } else if(type.equalsIgnoreCase("occupation")){
                                occupationOptions = AppUtils2.parseNames(result);
                            }
                            
                        }
                        progressBar.setVisibility(View.GONE);
                    }
        
                }.execute(ApiEndpoints.masterPath  + queryPath);
            }

}
