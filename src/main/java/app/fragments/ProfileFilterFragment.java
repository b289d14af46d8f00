/*
 * Shows the profile search filters inside Home_Screen, saves the user's choices and opens the
 * profile list. Once the activity exists, validateAndLoadOptions asks the server for account
 * validity and blocked state. It then either routes to the subscription screen or loads two option
 * lists and restores earlier selections from the "Gsb_Soirika_Pai" preferences. At the same time
 * checkForUpdate compares the installed version name with one scraped from the app's store listing
 * page and may prompt an update. The filter button saves every selection as JSON into those
 * preferences before showing ProfileListFragment, while the all-profiles link clears the search
 * preferences and opens the same list unfiltered.
 */
package app.fragments;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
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
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.draderio.Activities.Home_Screen;
import com.draderio.R;

import java.io.IOException;
import java.util.ArrayList;

import org.json.JSONObject;
import org.jsoup.Jsoup;

import app.net.ApiEndpoints;
import app.net.AppUtils;
import app.net.AppUtils2;
import app.net.HttpGetTask;
import app.net.NetworkUtils;

public class ProfileFilterFragment extends Fragment implements View.OnClickListener {

    private android.view.View rootView;
    private TextView allProfiles;
    private EditText age1, age2, maritalStatusSpinner, motherTongueSpinner;
    private CheckBox nriCheckbox;
    private LinearLayout linearLayout;

    private android.view.View progressView;


    /**
     * Saved with the other filters and counted by hasNoFilter.
     */
    public ArrayList<String> stateSelections = new ArrayList<String>();


    /**
     * Filled asynchronously by loadOptions and stays null until the marital-status response
     * arrives.
     */
    private ArrayList<String> maritalStatusOptions = null;
    private ArrayList<String> motherTongueOptions = null;
    private Button filter;
    /**
     * Lists of the user's chosen values; maritalStatusSelections and motherTongueSelections are
     * filled by the multi-select dialogs and replaced wholesale when saved choices are restored.
     */
    private ArrayList<String> maritalStatusSelections = new ArrayList<>(), rashiSelections = new ArrayList<>(), motherTongueSelections = new ArrayList<>();


    public ProfileFilterFragment() {
    }

    /**
     * This function will be used to check if user did not selected a single filter
     */
    private boolean hasNoFilter() {
        // Returns true only when every selection list is null or empty, the NRI box is unchecked
        // and both age fields are empty; typing "25" in age1 alone makes it false.
        return (!((maritalStatusSelections != null && maritalStatusSelections.size() > 0) || (motherTongueSelections != null && motherTongueSelections.size() > 0) || (rashiSelections != null && rashiSelections.size() > 0) || (stateSelections != null && stateSelections.size() > 0) || nriCheckbox.isChecked() || !age1.getText().toString().equalsIgnoreCase("") || !age2.getText().toString().equalsIgnoreCase("")));
    }


    /**
     * This method checks the account validity with the server.
     * If the validity has run out the subscription screen is shown,
     * else the filter options and the saved selections are loaded.
     */
    private void validateAndLoadOptions() {
        if (NetworkUtils.isNetworkAvailable(getActivity())) {
            // The validity URL is the base URL plus the login detail that AppUtils2 reads for this
            // activity.
            Log.e("<============URL", "===============>" + ApiEndpoints.validityUrl + AppUtils2.getLoginDetail(getActivity(), ""));
            progressView.setVisibility(View.VISIBLE);
            progressView.bringToFront();
            new HttpGetTask() {
                @Override
                public void onPostExecute(String result) {
                    if (!isAdded()) {
                        return;
                    }
                    // Both 200 and 201 count as success; any other code shows a generic error and
                    // leaves the form hidden.
                    if (getResponseCode() == 200 || getResponseCode() == 201) {
                        Log.e("<==== Result", "==========>" + result);
                        progressView.setVisibility(View.GONE);
                        String validity = AppUtils2.parseDataField(result, "validity");
                        boolean isActivated = AppUtils.isNotFuture(getActivity(), validity);
                        // A blocked account only produces a dialog; the flow below still runs.
                        if (AppUtils2.parseDataField(result, "isBlocked").equalsIgnoreCase("Y")) {
                            AppUtils.showMessageDialog(getResources().getString(R.string.adminBlock), getActivity());
                        }
                        // When AppUtils.isNotFuture returns true for the validity value, the
                        // subscription screen replaces this one and the form stays hidden.
                        if (isActivated) {
                            ((Home_Screen) getActivity()).showFragment(new SubscriptionFragment());
                            linearLayout.setVisibility(View.GONE);
                        } else {
                            // The two option lists are fetched as separate requests, and each one
                            // hides the progress view when it finishes.
                            loadOptions(ApiEndpoints.maritalStatusPath, "maritalStatus");
                            loadOptions(ApiEndpoints.motherTonguePath, "tongue");


                            Gson gson = new Gson();
                            SharedPreferences appSharedPreferences = getActivity().getSharedPreferences("Gsb_Soirika_Pai", Context.MODE_PRIVATE);
                            // Saved selections are restored only if an earlier save wrote
                            // "maritalStatusSelected"; saveFilters writes the mother-tongue key in
                            // the same commit, so it is read without its own check.
                            if (appSharedPreferences.contains("maritalStatusSelected")) {
                                maritalStatusSelections = gson.fromJson(appSharedPreferences.getString("maritalStatusSelected", ""), new TypeToken<ArrayList<String>>() {
                                }.getType());
                                motherTongueSelections = gson.fromJson(appSharedPreferences.getString("motherTongueSelected", ""), new TypeToken<ArrayList<String>>() {
                                }.getType());

                                age1.setText(appSharedPreferences.getString("age1", ""));
                                age2.setText(appSharedPreferences.getString("age2", ""));
                                nriCheckbox.setChecked(appSharedPreferences.getBoolean("nri", false));

                                // The restored lists are shown as space-joined text in the
                                // read-only pickers.
                                showSelected(maritalStatusSelections, maritalStatusSpinner);
                                showSelected(motherTongueSelections, motherTongueSpinner);

                            }


                            linearLayout.setVisibility(View.VISIBLE);

                        }
                    } else {
                        progressView.setVisibility(View.GONE);
                        AppUtils.showMessageDialog(getResources().getString(R.string.somethingWrong), getActivity());
                    }
                }
            }.execute(ApiEndpoints.validityUrl + AppUtils2.getLoginDetail(getActivity(), ""));
        } else {
            progressView.setVisibility(View.GONE);
            AppUtils.showMessageDialog(getResources().getString(R.string.noConnection), getActivity());
        }
    }


    private void bindViews() {

        progressView = rootView.findViewById(R.id.progressBar_Loading);
        linearLayout = (LinearLayout) rootView.findViewById(R.id.linearLayout);


        nriCheckbox = (CheckBox) rootView.findViewById(R.id.nriCheckbox);
        age1 = (EditText) rootView.findViewById(R.id.age1);
        age2 = (EditText) rootView.findViewById(R.id.age2);

        maritalStatusSpinner = (EditText) rootView.findViewById(R.id.maritalStatusSpinner);
        motherTongueSpinner = (EditText) rootView.findViewById(R.id.motherTongueSpinner);

        filter = (Button) rootView.findViewById(R.id.filter);
        allProfiles = (TextView) rootView.findViewById(R.id.allProfiles);
        ScrollView scrollView = (ScrollView) rootView.findViewById(R.id.scrollView);

        // The fragment itself handles the clicks; onClick tells the four views apart by id.
        maritalStatusSpinner.setOnClickListener(this);
        motherTongueSpinner.setOnClickListener(this);

        filter.setOnClickListener(this);
        allProfiles.setOnClickListener(this);

    }

    @Override
    public void onResume() {
        // The drawer title is reset each time the fragment returns to the foreground.
        super.onResume();
        ((Home_Screen) getActivity()).setDrawerTitle("Example Matches", false);

    }

    public void applyFilters() {
        // Applying filters means saving them; saveFilters also navigates to the profile list.
        saveFilters();
    }


    public void checkForUpdate() {
        PackageManager manager = getActivity().getPackageManager();
        PackageInfo info = null;
        try {
            info = manager.getPackageInfo(getActivity().getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        // The installed versionName is what VersionCheckTask later compares with the scraped
        // version text.
        String installedVersion = info.versionName;
        // Runs on the thread pool executor, so the slow page fetch does not queue behind
        // AsyncTasks on the default serial executor.
        new VersionCheckTask(installedVersion, getActivity()).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }


    public void saveFilters() {
        // Uses the same preference file and keys that validateAndLoadOptions reads back.
        SharedPreferences appSharedPreferences = getActivity().getSharedPreferences("Gsb_Soirika_Pai", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = appSharedPreferences.edit();

        Gson gson = new Gson();
        // Each list is stored as a JSON array string, for example ["Single","Divorced"].
        String maritalStatus = gson.toJson(maritalStatusSelections);
        editor.putString("maritalStatusSelected", maritalStatus);

        String motherTongue = gson.toJson(motherTongueSelections);
        editor.putString("motherTongueSelected", motherTongue);

        String stateString = gson.toJson(stateSelections);
        editor.putString("stateSelected", stateString);

        String rashiString = gson.toJson(rashiSelections);
        editor.putString("rashiSelected", rashiString);

        // Ages are stored as the raw field text, so an empty field is saved as an empty string.
        editor.putString("age1", age1.getText().toString());
        editor.putString("age2", age2.getText().toString());

        editor.putBoolean("nri", nriCheckbox.isChecked());
        editor.putString("callFrom", "");
        // commit writes synchronously, so the values are on disk before ProfileListFragment is
        // created and can read them.
        editor.commit();

        ((Home_Screen) getActivity()).showFragment(new ProfileListFragment());
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.maritalStatusSpinner:
                // The dialog gets the current options and selection list, and writes the result
                // into the given picker field.
                AppUtils2.showMultiSelectDialog(getActivity(), maritalStatusOptions, maritalStatusSelections, maritalStatusSpinner);
                break;
            case R.id.motherTongueSpinner:
                AppUtils2.showMultiSelectDialog(getActivity(), motherTongueOptions, motherTongueSelections, motherTongueSpinner);
                break;
            case R.id.allProfiles:
                AppUtils2.hideKeyboard(getActivity());
                AppUtils2.clearSearchPreferences(getActivity());
                ((Home_Screen) getActivity()).showFragment(new ProfileListFragment());
                break;
            case R.id.filter:
                AppUtils2.hideKeyboard(getActivity());
                // At least one filter must be set before filtering; otherwise a dialog asks for
                // one.
                if (hasNoFilter()) {
                    AppUtils.showMessageDialog(getResources().getString(R.string.selectOneFilter), getActivity());
                } else {
                    applyFilters();
                }
                break;
        }
    }


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        ((AppCompatActivity) getActivity()).getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_menu);
        ((AppCompatActivity) getActivity()).getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        super.onActivityCreated(savedInstanceState);
        // Runs after onCreateView, so the views used by both calls are already bound.
        validateAndLoadOptions();
        checkForUpdate();
    }

    @Override
    public android.view.View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_landing, container, false);
        setHasOptionsMenu(false);
        bindViews();
        return rootView;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
    }

    public void showSelected(ArrayList<String> selection, EditText view) {
        // Clears the field, then appends each value with a trailing space: ["Single","Divorced"]
        // shows "Single Divorced ".
        view.setText("");
        for (String s : selection) {
            view.append(s + " ");
        }
    }


    /**
     * optionType picks which list field receives the parsed names; any value other than
     * "maritalStatus" or "tongue" is fetched but discarded.
     */
    private void loadOptions(String path, final String optionType) {
        if (NetworkUtils.isNetworkAvailable(getActivity())) {
            Log.e("<============URL", "===============>" + ApiEndpoints.masterPath + path);
            progressView.setVisibility(View.VISIBLE);
            progressView.bringToFront();
            new HttpGetTask() {
                @Override
                public void onPostExecute(String result) {
                    if (!isAdded()) {
                        return;
                    }
                    Log.e("<==== Result", "==========>" + result);
                    if (getResponseCode() == 200 || getResponseCode() == 201) {
                        if (optionType.equalsIgnoreCase("maritalStatus")) {
                            maritalStatusOptions = AppUtils2.parseNames(result);
                        } else if (optionType.equalsIgnoreCase("tongue")) {
                            motherTongueOptions = AppUtils2.parseNames(result);
                        }
                    } else {
                        AppUtils.showMessageDialog(getResources().getString(R.string.somethingWrong), getActivity());
                    }
                    progressView.setVisibility(View.GONE);
                }
            }.execute(ApiEndpoints.masterPath + path);
        } else {
            progressView.setVisibility(View.GONE);
            AppUtils.showMessageDialog(getResources().getString(R.string.noConnection), getActivity());
        }
    }

    /**
     * Compares the installed version name with the one on the public store page and, when they
     * differ, offers to open the store.
     */
    public class VersionCheckTask extends AsyncTask<String, String, JSONObject> {

        private String latestVersion, installedVersion;
        private Context appContext;

        public VersionCheckTask(String installedVersion, Context context) {
            this.installedVersion = installedVersion;
            this.appContext = context;
        }

        @Override
        protected org.json.JSONObject doInBackground(String... params) {
            try {
                // Fetches the listing with a 30 s timeout and takes the own text of the first
                // element matched by the fixed CSS path as the latest version; an IOException
                // leaves latestVersion null.
                latestVersion = Jsoup.connect("https://play.google.com/store/apps/details?id=" + appContext.getPackageName() + "&hl=en")
                        .timeout(30000)
                        .userAgent("Mozilla/5.0 (Windows; U; WindowsNT 5.1; en-US; rv1.8.1.6) Gecko/20070725 Firefox/2.0.0.6")
                        .referrer("http://www.google.com")
                        .get()
                        .select("div.hAyfc:nth-child(4) > span:nth-child(2) > div:nth-child(1) > span:nth-child(1)")
                        .first()
                        .ownText();
                Log.e("latestversion", "---" + latestVersion);
            } catch (IOException e) {
                e.printStackTrace();

            }
            // The returned empty object carries no data; the result travels through the
            // latestVersion field instead.
            return new JSONObject();
        }

        @Override
        protected void onPostExecute(JSONObject jsonObject) {
            if (!isAdded()) {
                return;
            }
            // The dialog appears for any case-insensitive difference, not only a newer listing:
            // installed "1.2" against listed "1.3" shows it, and so does installed "1.4" against
            // "1.3".
            if (!(latestVersion == null)) {
                if (!installedVersion.equalsIgnoreCase(latestVersion)) {
                    showUpdateDialog();
                }
            }
            super.onPostExecute(jsonObject);
        }

        public void showUpdateDialog() {
            AlertDialog.Builder builder;
            // From Lollipop on, the dialog uses the platform Material light alert theme.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                builder = new AlertDialog.Builder(appContext, android.R.style.Theme_Material_Light_Dialog_Alert);
            } else {
                builder = new AlertDialog.Builder(appContext);
            }
            // The dialog cannot be dismissed by tapping outside it, so the user must choose update
            // or cancel.
            builder.setTitle(getResources().getString(R.string.youAreNotUpdatedTitle))
                    .setMessage(getResources().getString(R.string.youAreNotUpdatedMessage))
                    .setCancelable(false)
                    .setPositiveButton(R.string.update,
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    // A market: URI opens the store's details page for this
                                    // package.
                                    appContext.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appContext.getPackageName())));
                                    dialog.cancel();
                                }
                            })
                    .setNegativeButton(R.string.cancel,
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    dialog.cancel();
                                }
                            })
                    .show();
        }

    }

}
