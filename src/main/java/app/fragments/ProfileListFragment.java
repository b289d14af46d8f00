/*
 * Shows a searchable, pull-to-refresh list of profiles and lets the user mark favourites. On
 * start, loadInitialData picks a source based on which filter keys the shared preferences file
 * holds: the list cached in Splash_Activity, a GET of the full list, or a POST of the saved filter
 * choices. Each path that finds records ends in showProfiles, which sorts the list and binds a new
 * ProfileAdapter. The adapter calls back through onFavouriteToggled, and a successful POST updates
 * favourite flags in both the cache and the list on screen. Every network result is handled in an
 * anonymous HttpGetTask or HttpPostTask subclass that drops the result once the fragment is
 * detached, and scroll position is saved in onPause and restored shortly after onResume.
 */
package app.fragments;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcelable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SearchView;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.draderio.Activities.Home_Screen;
import com.draderio.Activities.Splash_Activity;
import com.draderio.R;

import ui.adapter.ProfileAdapter;
import app.model.Profile;
import app.net.ApiEndpoints;
import app.net.AppUtils;
import app.net.AppUtils2;
import app.net.HttpGetTask;
import app.net.HttpPostTask;
import app.net.NetworkUtils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ProfileListFragment extends Fragment implements ProfileAdapter.FavouriteListener {

    /**
     * This often points at the same list object as Splash_Activity.profiles or
     * Splash_Activity.pendingProfiles, so a change made through either name is seen by both.
     */
    public ArrayList<Profile> profiles = new ArrayList<>();
    /**
     * progressBar is held as a plain View; the code only toggles its visibility and brings it in
     * front of the list while a request runs.
     */
    private View rootView, progressBar;
    private SearchView searchView;
    private RecyclerView recyclerView;
    private ProfileAdapter profileAdapter;
    private SwipeRefreshLayout swipeRefresh;
    private TextView noRecordsView;
    /**
     * Assigned in onActivityCreated; onCreateOptionsMenu and loadInitialData read this field, so
     * both rely on that step having run first.
     */
    SharedPreferences preferences;
    /**
     * Rebuilt on every onPause, so it stays null until the first pause and the first onResume
     * restores nothing.
     */
    private Bundle scrollState;
    private Parcelable scrollPosition;
    /**
     * Set in onCreateOptionsMenu; the swipe-refresh listener toggles both, so it relies on the
     * menu having been created first.
     */
    MenuItem filterMenuItem, clearFilterMenuItem;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_profile_list, container, false);
        // Without this call the fragment's onCreateOptionsMenu is not invoked and the filter items
        // never appear.
        setHasOptionsMenu(true);
        // bindViews looks views up in rootView, so the inflate above must come first.
        bindViews();
        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        ((AppCompatActivity) getActivity()).getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_menu);
        ((AppCompatActivity) getActivity()).getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        AppUtils2.hideKeyboard(getActivity());

        // Passing false clears leftover query text without firing onQueryTextSubmit, so no stale
        // search filters the list.
        searchView.setQuery("", false);
        searchView.clearFocus();

        preferences = getActivity().getSharedPreferences("Gsb_Soirika_Pai", Activity.MODE_PRIVATE);

        // Runs after preferences is assigned above, since every branch of loadInitialData reads
        // the filter keys.
        loadInitialData();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.side_menu, menu);

        if (menu != null) {
            filterMenuItem = menu.findItem(R.id.filter);
            clearFilterMenuItem = menu.findItem(R.id.filter1);

            // The presence of the maritalStatusSelected key is the only test here for saved
            // filters; exactly one of the two items is made visible, the clear-filter item when
            // the key exists and the filter item otherwise.
            if (preferences.contains("maritalStatusSelected")) {
                clearFilterMenuItem.setVisible(true);
                filterMenuItem.setVisible(false);
            } else {
                clearFilterMenuItem.setVisible(false);
                filterMenuItem.setVisible(true);
            }

            // Both items open a new FilterFragment through the host activity; the cast assumes
            // this fragment lives in Home_Screen.
            filterMenuItem.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
                @Override
                public boolean onMenuItemClick(MenuItem menuItem) {
                    ((Home_Screen) getActivity()).showFragment(new FilterFragment());
                    return true;
                }
            });

            clearFilterMenuItem.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
                @Override
                public boolean onMenuItemClick(MenuItem menuItem) {
                    ((Home_Screen) getActivity()).showFragment(new FilterFragment());
                    return true;
                }
            });
        }

        super.onCreateOptionsMenu(menu, inflater);
    }

    /**
     * Called by ProfileAdapter when a favourite control is tapped; url and action come from the
     * adapter, and only action decides whether the result is treated as an add or a remove.
     */
    @Override
    public void onFavouriteToggled(Profile profile, String url, String from, String action) {
        String json = buildFavouriteJson(profile.getPk());
        sendFavouriteRequest(json, profile.getFirstName(), profile.getPk(), url, from, action);
    }

    /**
     * profilePk is used by the callback to find the same profile in
     * Splash_Activity.profiles.
     */
    private void sendFavouriteRequest(String json, final String name, final int profilePk, String url,
                                      String from, final String action) {

        // When offline no request is made and only the no-connection dialog is shown.
        if (NetworkUtils.isNetworkAvailable(getActivity())) {

            Log.e("<============URL", "===============>" + url);

            progressBar.setVisibility(View.VISIBLE);
            progressBar.bringToFront();

            new HttpPostTask() {
                @Override
                public void onPostExecute(String result) {
                    // The task finishes asynchronously; if the fragment was detached meanwhile,
                    // getActivity() and getResources() have no host, so the result is dropped.
                    if (!isAdded()) {
                        return;
                    }
                    // Only 200 and 201 count as success; any other code shows the generic error
                    // and leaves every favourite flag unchanged.
                    if (getResponseCode() == 200 || getResponseCode() == 201) {
                        Log.e("<==== Result", "==========>" + result);

                        // Any action other than "add", ignoring case, is treated as a removal:
                        // "ADD" adds, while "remove" or "delete" removes. Only the add message
                        // includes the name.
                        String message = action.equalsIgnoreCase("add") ? name + " added to your favourites" : " removed from your favourites";
                        Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT).show();

                        // Only the first profile with a matching pk is updated in the cached
                        // list. The list on screen may hold its own copies (a fetch or a server
                        // filter parses them apart), so those are updated too, and the adapter
                        // keeps the list it shows, with any filter or search.
                        for (Profile profile : Splash_Activity.profiles) {
                            if (profile.getPk() == profilePk) {
                                profile.setFavourite(action.equalsIgnoreCase("add"));
                                break;
                            }
                        }
                        for (Profile profile : profiles) {
                            if (profile.getPk() == profilePk) {
                                profile.setFavourite(action.equalsIgnoreCase("add"));
                            }
                        }
                        profileAdapter.notifyDataSetChanged();

                    } else
                        AppUtils.showMessageDialog(getResources().getString(R.string.somethingWrong), getActivity());

                    // Hidden after both outcomes so the spinner never stays up once a response
                    // arrives.
                    progressBar.setVisibility(View.GONE);
                }
            }.execute(url, json);

        } else {
            progressBar.setVisibility(View.GONE);
            AppUtils.showMessageDialog(getResources().getString(R.string.noConnection), getActivity());
        }
    }

    /**
     * Matches key as a case-insensitive substring of each first name, so "an" matches both "Anita"
     * and "Jordan". Only the adapter gets the result; profiles keeps the full list, so each search
     * starts from all profiles rather than from the previous result.
     */
    void filterProfiles(String key) {
        ArrayList<Profile> filtered = new ArrayList<>();
        for (Profile profile : profiles) {
            if (profile.getFirstName().toLowerCase().contains(key.toLowerCase()))
                filtered.add(profile);
        }

        profileAdapter.setProfiles(filtered);
    }

    private void loadInitialData() {
        // A saved maritalStatusSelected key marks a filtered session. With a non-empty cache,
        // loadProfiles applies the filters directly; otherwise fetchProfiles("filter") fills the
        // cache first and then calls loadProfiles.
        if (preferences.contains("maritalStatusSelected")) {
            if (Splash_Activity.profiles != null && Splash_Activity.profiles.size() > 0)
                loadProfiles();
            else
                fetchProfiles("filter");

        } else {
            // Without that key, AppUtils2.clearSearchPreferences runs before the unfiltered list
            // is shown.
            AppUtils2.clearSearchPreferences(getActivity());

            if (Splash_Activity.profiles != null && Splash_Activity.profiles.size() > 0) {
                // Takes the cached list object itself, so the in-place sort in showProfiles also
                // reorders Splash_Activity.profiles.
                profiles = Splash_Activity.profiles;
                showProfiles();

            } else
                fetchProfiles("");
        }
    }

    /**
     * Checks four cases in this order: no saved filter shows the whole cache; only an age bound
     * filters the cache locally; callFrom "cancel" shows the pending list; anything else POSTs all
     * saved filters. The order matters, because an age-only state takes the age branch even when
     * callFrom is "cancel".
     */
    private void loadProfiles() {
        // Reads the same preferences file as the field; this local shadows it within the method.
        SharedPreferences preferences = getActivity().getSharedPreferences("Gsb_Soirika_Pai", Activity.MODE_PRIVATE);

        if (hasNoFilters()) {
            profiles = Splash_Activity.profiles;

            if (profiles != null && profiles.size() > 0)
                showProfiles();
            else
                noRecordsView.setVisibility(View.VISIBLE);

            progressBar.setVisibility(View.GONE);

        } else if (hasOnlyAgeFilter()) {
            profiles = Splash_Activity.profiles;

            if (profiles != null && profiles.size() > 0 && getActivity() != null) {
                // Age is applied locally to the cached list, so no request is made for an age-only
                // filter.
                profiles = AppUtils2.filterByAge(profiles, getActivity());

                if (profiles != null && profiles.size() > 0)
                    showProfiles();
                else
                    noRecordsView.setVisibility(View.VISIBLE);
            }

            progressBar.setVisibility(View.GONE);

        } else if (preferences.getString("callFrom", "").equalsIgnoreCase("cancel")) {
            // Reuses the list stored after the last server-filtered fetch instead of asking the
            // server again.
            profiles = Splash_Activity.pendingProfiles;

            SharedPreferences.Editor editor = preferences.edit();

            // Removing callFrom makes the "cancel" path apply once; the next load falls through to
            // the other branches. commit writes synchronously, so the key is gone before this
            // method returns.
            if (preferences.contains("callFrom")) {
                editor.remove("callFrom");
                editor.commit();
            }

            if (profiles != null && profiles.size() > 0 && getActivity() != null) {
                if (profiles != null && profiles.size() > 0)
                    showProfiles();
                else
                    noRecordsView.setVisibility(View.VISIBLE);
            }

            progressBar.setVisibility(View.GONE);

        } else {
            // Any other filter combination needs the server, which receives the body built by
            // buildFilterJson.
            if (NetworkUtils.isNetworkAvailable(getActivity())) {
                Log.e("<============URL", "===============>" + ApiEndpoints.filtersUrl);
                Log.e("<==== Result", "==========>" + buildFilterJson());

                progressBar.setVisibility(View.VISIBLE);
                progressBar.bringToFront();

                new HttpPostTask() {
                    @Override
                    public void onPostExecute(String result) {
                        if (!isAdded()) {
                            return;
                        }

                        if (getResponseCode() == 200 || getResponseCode() == 201) {
                            Log.e("<==== Result", "==========>" + result);

                            // A failed parse or an empty reply leads to the no-records view below
                            // rather than an empty adapter.
                            profiles = AppUtils2.parseVisibleCustomers(result);

                            if (profiles != null && profiles.size() > 0 && getActivity() != null) {
                                // The request body carries no age bounds, so age is applied here
                                // to the server's result.
                                profiles = AppUtils2.filterByAge(profiles, getActivity());
                                // Kept in the shared pending list so a later "cancel" load can
                                // show this result without another request.
                                Splash_Activity.pendingProfiles = AppUtils2.filterByAge(profiles, getActivity());

                                if (profiles != null && profiles.size() > 0 && getActivity() != null)
                                    showProfiles();
                                else
                                    noRecordsView.setVisibility(View.VISIBLE);
                            } else
                                noRecordsView.setVisibility(View.VISIBLE);

                        } else
                            AppUtils.showMessageDialog(getResources().getString(R.string.somethingWrong), getActivity());

                        progressBar.setVisibility(View.GONE);
                    }
                }.execute(ApiEndpoints.filtersUrl, buildFilterJson());

            } else {
                progressBar.setVisibility(View.GONE);

                // Stops a pull-to-refresh spinner so the gesture does not appear stuck when
                // offline.
                if (swipeRefresh.isRefreshing()) swipeRefresh.setRefreshing(false);
                AppUtils.showMessageDialog(getResources().getString(R.string.noConnection), getActivity());
            }
        }
    }

    /**
     * True only when every saved list is absent or empty, nri is false and both age strings are
     * empty. A list key that was never written yields "", which Gson parses as null and counts as
     * empty; a saved "[]" parses to an empty list, which also counts as empty.
     */
    private boolean hasNoFilters() {
        SharedPreferences preferences = getActivity().getSharedPreferences("Gsb_Soirika_Pai", Activity.MODE_PRIVATE);
        Gson gson = new Gson();

        ArrayList<String> maritalStatusSelected = gson.fromJson(preferences.getString("maritalStatusSelected", ""), new TypeToken<ArrayList<String>>() {
        }.getType());
        ArrayList<String> occupationSelected = gson.fromJson(preferences.getString("occupationSelected", ""), new TypeToken<ArrayList<String>>() {
        }.getType());
        ArrayList<String> motherTongueSelected = gson.fromJson(preferences.getString("motherTongueSelected", ""), new TypeToken<ArrayList<String>>() {
        }.getType());
        ArrayList<String> rashiSelected = gson.fromJson(preferences.getString("rashiSelected", ""), new TypeToken<ArrayList<String>>() {
        }.getType());
        ArrayList<String> stateSelected = gson.fromJson(preferences.getString("stateSelected", ""), new TypeToken<ArrayList<String>>() {
        }.getType());
        boolean nri = preferences.getBoolean("nri", false);
        String age1 = preferences.getString("age1", "");
        String age2 = preferences.getString("age2", "");

        return (maritalStatusSelected == null || maritalStatusSelected.size() <= 0) &&
                (motherTongueSelected == null || motherTongueSelected.size() <= 0) &&
                (rashiSelected == null || rashiSelected.size() <= 0) &&
                (occupationSelected == null || occupationSelected.size() <= 0) &&
                (stateSelected == null || stateSelected.size() <= 0) &&
                !nri &&
                age1.equalsIgnoreCase("") &&
                age2.equalsIgnoreCase("");
    }

    // True when no list filter and no NRI filter is selected but an age bound is set
    private boolean hasOnlyAgeFilter() {
        SharedPreferences preferences = getActivity().getSharedPreferences("Gsb_Soirika_Pai", Activity.MODE_PRIVATE);
        Gson gson = new Gson();

        ArrayList<String> maritalStatusSelected = gson.fromJson(preferences.getString("maritalStatusSelected", ""), new TypeToken<ArrayList<String>>() {
        }.getType());
        ArrayList<String> motherTongueSelected = gson.fromJson(preferences.getString("motherTongueSelected", ""), new TypeToken<ArrayList<String>>() {
        }.getType());
        ArrayList<String> rashiSelected = gson.fromJson(preferences.getString("rashiSelected", ""), new TypeToken<ArrayList<String>>() {
        }.getType());
        ArrayList<String> occupationSelected = gson.fromJson(preferences.getString("occupationSelected", ""), new TypeToken<ArrayList<String>>() {
        }.getType());
        ArrayList<String> stateSelected = gson.fromJson(preferences.getString("stateSelected", ""), new TypeToken<ArrayList<String>>() {
        }.getType());
        boolean nri = preferences.getBoolean("nri", false);
        String age1 = preferences.getString("age1", "");
        String age2 = preferences.getString("age2", "");

        // Differs from hasNoFilters only in the age test, so both can never be true at once: with
        // age1 "21" and age2 "", this returns true and hasNoFilters returns false.
        return (maritalStatusSelected == null || maritalStatusSelected.size() <= 0) &&
                (motherTongueSelected == null || motherTongueSelected.size() <= 0) &&
                (rashiSelected == null || rashiSelected.size() <= 0) &&
                (occupationSelected == null || occupationSelected.size() <= 0) &&
                (stateSelected == null || stateSelected.size() <= 0) &&
                !nri &&
                (!AppUtils.isNullOrEmpty(age1) || !AppUtils.isNullOrEmpty(age2));
    }

    /**
     * Builds a body of the form {"user_id": ..., "fvt_id": id}; a JSONException is only printed,
     * so any keys after the failure would be missing from the returned string.
     */
    private String buildFavouriteJson(int id) {
        JSONObject jsonObject = new JSONObject();

        try {
            jsonObject.put("user_id", AppUtils2.getLoginDetail(getActivity(), ""));
            jsonObject.put("fvt_id", id);

        } catch (JSONException e) {
            e.printStackTrace();
        }

        return jsonObject.toString();
    }

    private String buildFilterJson() {
        // Shows a toast on each call, including calls made only to build a log line.
        Toast.makeText(getActivity(), "Applying filters", Toast.LENGTH_SHORT).show();

        SharedPreferences preferences = getActivity().getSharedPreferences("Gsb_Soirika_Pai", Activity.MODE_PRIVATE);
        Gson gson = new Gson();
        JSONObject jsonObject = new JSONObject();

        try {
            jsonObject.put("user_id", AppUtils2.getLoginDetail(getActivity(), ""));

            ArrayList<String> maritalStatusSelected = gson.fromJson(preferences.getString("maritalStatusSelected", ""), new TypeToken<ArrayList<String>>() {
            }.getType());
            JSONArray maritalJsonArray = new JSONArray();
            // A list that was never saved parses as null and is sent as an empty array.
            if (maritalStatusSelected != null) for (String string : maritalStatusSelected) maritalJsonArray.put(string);
            jsonObject.put("maritalStatus", maritalJsonArray);


            ArrayList<String> motherTongueSelected = gson.fromJson(preferences.getString("motherTongueSelected", ""), new TypeToken<ArrayList<String>>() {
            }.getType());
            JSONArray motherTongueJsonArray = new JSONArray();
            if (motherTongueSelected != null) for (String string : motherTongueSelected) motherTongueJsonArray.put(string);
            jsonObject.put("motherTongue", motherTongueJsonArray);

            ArrayList<String> rashiSelected = gson.fromJson(preferences.getString("rashiSelected", ""), new TypeToken<ArrayList<String>>() {
            }.getType());
            JSONArray rashiJsonArray = new JSONArray();
            if (rashiSelected != null) for (String string : rashiSelected) rashiJsonArray.put(string);
            jsonObject.put("rashi", rashiJsonArray);

            ArrayList<String> stateSelected = gson.fromJson(preferences.getString("stateSelected", ""), new TypeToken<ArrayList<String>>() {
            }.getType());
            JSONArray stateJsonArray = new JSONArray();
            if (stateSelected != null) for (String string : stateSelected) stateJsonArray.put(string);
            jsonObject.put("state", stateJsonArray);

            JSONArray nriJsonArray = new JSONArray();
            // nri is sent as a one-element array: "Y" when the saved flag is true, and "N"
            // otherwise, including when the flag was never saved.
            nriJsonArray.put(preferences.getBoolean("nri", false) ? "Y" : "N");
            jsonObject.put("nri", nriJsonArray);

            ArrayList<String> occupationSelected = gson.fromJson(preferences.getString("occupationSelected", ""), new TypeToken<ArrayList<String>>() {
            }.getType());
            JSONArray occupationJsonArray = new JSONArray();
            if (occupationSelected != null) for (String string : occupationSelected) occupationJsonArray.put(string);
            jsonObject.put("occupation", occupationJsonArray);

        } catch (JSONException e) {
            e.printStackTrace();
        }

        Log.e("<============JSON : ", "FILTER===>" + jsonObject.toString());
        return jsonObject.toString();
    }

    /**
     * Sends a GET for the full list to listGenUrl with AppUtils2.getLoginDetail appended. With
     * action "filter", loadProfiles then applies the saved filters to the freshly filled cache;
     * any other action shows the list as fetched.
     */
    private void fetchProfiles(final String action) {
        if (NetworkUtils.isNetworkAvailable(getActivity())) {
            Log.e("<============URL", "===============>" + ApiEndpoints.listGenUrl + AppUtils2.getLoginDetail(getActivity(), ""));

            progressBar.setVisibility(View.VISIBLE);
            progressBar.bringToFront();

            new HttpGetTask() {
                @Override
                public void onPostExecute(String result) {
                    if (!isAdded()) {
                        return;
                    }
                    if (getResponseCode() == 200 || getResponseCode() == 201) {
                        Log.e("<==== Result", "==========>" + result);

                        // Parsed twice: profiles feeds this screen and Splash_Activity.profiles
                        // refreshes the shared cache.
                        profiles = AppUtils2.parseVisibleCustomers(result);
                        Splash_Activity.profiles = AppUtils2.parseVisibleCustomers(result);

                        // The check for getActivity() being non-null guards the case where the callback runs
                        // after the screen is gone.
                        if (profiles != null && profiles.size() > 0 && getActivity() != null) {
                            // The progress view is left to loadProfiles, which either hides it or
                            // keeps it up for its own filter request.
                            if (action.equalsIgnoreCase("filter"))
                                loadProfiles();
                            else {
                                progressBar.setVisibility(View.GONE);
                                showProfiles();
                            }
                        } else {
                            progressBar.setVisibility(View.GONE);
                            noRecordsView.setVisibility(View.VISIBLE);
                        }

                    } else {
                        progressBar.setVisibility(View.GONE);
                        AppUtils.showMessageDialog(getResources().getString(R.string.somethingWrong), getActivity());
                    }

                    // Runs after every outcome of a received response, so a refresh started by the
                    // swipe gesture always ends here.
                    if (swipeRefresh.isRefreshing()) {
                        progressBar.setVisibility(View.GONE);
                        swipeRefresh.setRefreshing(false);
                    }
                }
            }.execute(ApiEndpoints.listGenUrl + AppUtils2.getLoginDetail(getActivity(), ""));

        } else {
            progressBar.setVisibility(View.GONE);

            if (swipeRefresh.isRefreshing()) swipeRefresh.setRefreshing(false);
            AppUtils.showMessageDialog(getResources().getString(R.string.noConnection), getActivity());
        }
    }

    /**
     * Sorts profiles in place with AppUtils.sortDescending, then binds a new ProfileAdapter and
     * layout manager on every call, which also discards any search result shown before. The
     * adapter receives a FragmentTransaction begun here and this fragment as its
     * FavouriteListener.
     */
    private void showProfiles() {
        Log.e("<==== Result", "==========>" + profiles.toString());

        FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();

        AppUtils.sortDescending(profiles);
        profileAdapter = new ProfileAdapter(getActivity(), profiles, ft, this);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerView.setAdapter(profileAdapter);
    }

    /**
     * Runs on pull-to-refresh and reads validity and isBlocked from the response. If isBlocked is
     * "Y", the block message is shown. Otherwise, when AppUtils.isNotFuture returns false for the
     * validity date, search choices are cleared and the full list is fetched again; when it
     * returns true, SubscriptionFragment opens instead.
     */
    private void checkMembership() {
        if (NetworkUtils.isNetworkAvailable(getActivity())) {
            Log.e("<============URL", "===============>" + ApiEndpoints.validityUrl + AppUtils2.getLoginDetail(getActivity(), ""));

            progressBar.setVisibility(View.VISIBLE);
            progressBar.bringToFront();

            new HttpGetTask() {
                @Override
                public void onPostExecute(String result) {
                    if (!isAdded()) {
                        return;
                    }
                    if (getResponseCode() == 200 || getResponseCode() == 201) {
                        Log.e("<==== Result", "==========>" + result);
                        progressBar.setVisibility(View.GONE);

                        String date = AppUtils2.parseDataField(result, "validity");
                        boolean isValid = AppUtils.isNotFuture(getActivity(), date);

                        String isBlocked = AppUtils2.parseDataField(result, "isBlocked");

                        // The blocked check is made before validity and ignores case, so "y" also
                        // shows the block message.
                        if (isBlocked.equalsIgnoreCase("Y"))
                            AppUtils.showMessageDialog(getResources().getString(R.string.adminBlock), getActivity());

                        else if (!isValid) {
                            AppUtils2.clearSearchPreferences(getActivity());
                            fetchProfiles("");
                        } else
                            ((Home_Screen) getActivity()).showFragment(new SubscriptionFragment());

                    } else {
                        progressBar.setVisibility(View.GONE);
                        AppUtils.showMessageDialog(getResources().getString(R.string.somethingWrong), getActivity());
                    }

                    // The spinner is stopped on both response outcomes; the refetch started in the
                    // invalid case stops it again itself.
                    if (swipeRefresh.isRefreshing()) swipeRefresh.setRefreshing(false);
                }
            }.execute(ApiEndpoints.validityUrl + AppUtils2.getLoginDetail(getActivity(), ""));

        } else {
            progressBar.setVisibility(View.GONE);

            if (swipeRefresh.isRefreshing()) swipeRefresh.setRefreshing(false);
            AppUtils.showMessageDialog(getResources().getString(R.string.noConnection), getActivity());
        }
    }

    private void bindViews() {
        progressBar = rootView.findViewById(R.id.progressBar_Loading);
        searchView = rootView.findViewById(R.id.searchView);
        recyclerView = rootView.findViewById(R.id.recyclerView);
        swipeRefresh = rootView.findViewById(R.id.swipeRefresh);
        noRecordsView = rootView.findViewById(R.id.noRecords);

        // A refresh discards saved search choices before the membership check, and resets the menu
        // to show the filter item.
        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                AppUtils2.clearSearchPreferences(getActivity());
                checkMembership();

                clearFilterMenuItem.setVisible(false);
                filterMenuItem.setVisible(true);
            }
        });

        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                // A blank query or an empty list returns the full list to the adapter; the null
                // check covers a submit made before showProfiles has created one.
                if (profiles != null && profiles.size() > 0 && !query.equalsIgnoreCase(""))
                    filterProfiles(query);
                else if (profileAdapter != null)
                    profileAdapter.setProfiles(profiles);

                return true;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                // Returning false leaves text changes to SearchView's default handling, so the
                // list is filtered only on submit, never while typing.
                return false;
            }
        });
    }

    @Override
    public void onPause() {
        super.onPause();

        // A fresh Bundle each time, so only the latest position is kept.
        scrollState = new Bundle();

        // The layout manager exists only after showProfiles has run; before that, the bundle stays
        // empty and the later restore gets null.
        if ((recyclerView != null) && (recyclerView.getLayoutManager() != null)) {
            scrollPosition = recyclerView.getLayoutManager().onSaveInstanceState();
            scrollState.putParcelable("Scroll_Position", scrollPosition);
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        ((Home_Screen) getActivity()).setDrawerTitle("Gsb Soirika Pai", false);

        // Restores the position saved in onPause 50 ms later through a Handler on the main
        // thread's looper, so it runs after messages already queued rather than inside onResume
        // itself.
        if (scrollState != null)
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    scrollPosition = scrollState.getParcelable("Scroll_Position");

                    if ((recyclerView != null) && (recyclerView.getLayoutManager() != null))
                        recyclerView.getLayoutManager().onRestoreInstanceState(scrollPosition);
                }
            }, 50);
    }

}
