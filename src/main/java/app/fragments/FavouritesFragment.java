/*
 * Lists the signed-in user's favourite profiles and lets the user remove them. On each onResume it
 * posts the user id to the favourites endpoint. A 200 or 201 reply is parsed into profiles and
 * shown through a new adapter, or the empty view appears when none come back. The adapter calls
 * onRemove, which posts the user and profile ids to the removal endpoint. On success the profile
 * is dropped from the local list and the adapter, and its favourite flag is cleared in the shared
 * Splash_Activity.profiles list.
 */
package app.fragments;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.draderio.Activities.Home_Screen;
import com.draderio.Activities.Splash_Activity;
import com.draderio.R;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

import app.model.Profile;
import app.net.ApiEndpoints;
import app.net.AppUtils;
import app.net.AppUtils2;
import app.net.HttpPostTask;
import app.net.NetworkUtils;
import ui.adapter.FavouritesAdapter;

public class FavouritesFragment extends Fragment implements FavouritesAdapter.FavouriteListener {
        private RecyclerView recyclerView;
        private View rootView;
        private FavouritesAdapter adapter;
        private ArrayList<Profile> favourites = new ArrayList<>();
        private View progressBar;
        private  TextView emptyView;



        /**
         * The body is a JSON object with one key, "id", holding the stored login detail.
         */
        private String buildUserBody(){
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("id", AppUtils2.getLoginDetail(getActivity(),""));
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return jsonObject.toString();
        }


        private void fetchFavourites(){
            // With no connection the request is skipped, and any list already shown stays on
            // screen.
            if(!NetworkUtils.isNetworkAvailable(getActivity())){
                progressBar.setVisibility(View.GONE);
                AppUtils.showMessageDialog(getResources().getString(R.string.noConnection), getActivity());
                return;
            }
            Log.e("<============URL", "===============>" + ApiEndpoints.getFvtUrl);
            progressBar.setVisibility(View.VISIBLE);
            progressBar.bringToFront();
            new HttpPostTask() {
                @Override
                public void onPostExecute(String result) {
                    // The reply can arrive after the fragment has left its activity. Returning
                    // early avoids getResources and getActivity calls that need an attached
                    // fragment.
                    if (!isAdded()) {
                        return;
                    }
                    // Only 200 and 201 count as success. Any other code shows a generic error and
                    // leaves the previous list in place.
                    if (getResponseCode() != 200 && getResponseCode() != 201) {
                        AppUtils.showMessageDialog(getResources().getString(R.string.somethingWrong), getActivity());
                    } else {
                        Log.e("<==== Result", "==========>" + result);
                        favourites = AppUtils2.parseCustomers(result);
                        // When no profiles come back, setupList is not called, so the recycler
                        // view keeps whatever adapter it already had while the empty view shows.
                        if(favourites != null && favourites.size() > 0){
                            emptyView.setVisibility(View.GONE);
                            setupList();
                        }else{
                            emptyView.setVisibility(View.VISIBLE);
                        }
                    }
                    // The progress bar is hidden on every path that reaches this point, whether
                    // the request succeeded or failed.
                    progressBar.setVisibility(View.GONE);
                }

            }.execute(ApiEndpoints.getFvtUrl, buildUserBody());
        }


        private void bindViews(){
            progressBar = rootView.findViewById(R.id.progressBar_Loading);
            recyclerView = (RecyclerView) rootView.findViewById(R.id.recyclerView);
            emptyView = (TextView) rootView.findViewById(R.id.noRecords);
        }


        private void setupList(){
            // The adapter receives a transaction begun on the activity's fragment manager, and a
            // new one is created each time the list is rebuilt.
            androidx.fragment.app.FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
            adapter = new FavouritesAdapter(getActivity(), favourites, transaction, this);
            recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
            recyclerView.setAdapter(adapter);
        }

        @Override
        public void onResume() {
            super.onResume();
            ((Home_Screen)getActivity()).setDrawerTitle("My Favourites", true);
            // Fetching on every resume refreshes the list when the user comes back from another
            // screen.
            fetchFavourites();
        }


        /**
         * The removal body carries both "user_id" and "fvt_id", where fvt_id is the profile's pk.
         */
        private String buildRemoveBody(int id){
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("user_id", AppUtils2.getLoginDetail(getActivity(),""));
                jsonObject.put("fvt_id", id);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return jsonObject.toString();
        }
    
        @Override
        public void onActivityCreated(Bundle savedInstanceState) {
            ((AppCompatActivity)getActivity()).getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_nav_back);
            ((AppCompatActivity)getActivity()).getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            super.onActivityCreated(savedInstanceState);
        }
    
        @Override
        public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container,
                                 Bundle savedInstanceState) {
            // Inflate the layout for this fragment
            rootView =  inflater.inflate(R.layout.fragment_favourites, container, false);
            bindViews();
            return rootView;
        }


        /**
         * fvtName is used only in the confirmation toast. fvtId locates the profile in both the
         * local and the app-wide lists.
         */
        private void removeFavourite(String body, final String fvtName, final int fvtId){
            if(!NetworkUtils.isNetworkAvailable(getActivity())){
                progressBar.setVisibility(View.GONE);
                AppUtils.showMessageDialog(getResources().getString(R.string.noConnection), getActivity());
                return;
            }
            Log.e("<============URL", "===============>" + ApiEndpoints.removeFvtUrl);
            progressBar.setVisibility(View.VISIBLE);
            progressBar.bringToFront();
            new HttpPostTask() {
                @Override
                public void onPostExecute(String result) {
                    if (!isAdded()) {
                        return;
                    }
                    if (getResponseCode() != 200 && getResponseCode() != 201) {
                        AppUtils.showMessageDialog(getResources().getString(R.string.somethingWrong), getActivity());
                    } else {
                        Log.e("<==== Result", "==========>" + result);
                        Toast.makeText(getActivity(), fvtName + " has been removed from your favourites!", Toast.LENGTH_SHORT).show();
                        // The loop stops at the first match with break, because continuing a
                        // for-each after remove would throw ConcurrentModificationException.
                        for(Profile item: favourites){
                            if(item.getPk() == fvtId){
                                favourites.remove(item);
                                adapter.setProfiles(favourites);
                                // For example, removing the only remaining favourite leaves size
                                // 0, so the empty view appears.
                                if(favourites == null || favourites.size() <= 0){
                                    emptyView.setVisibility(View.VISIBLE);
                                }
                                break;
                            }
                        }
                        // The same pk match is applied to the app-wide profile list. Only the
                        // favourite flag changes there; the profile stays in the list.
                        for(Profile item: Splash_Activity.profiles){
                            if(item.getPk() == fvtId){
                                item.setFavourite(false);
                                break;
                            }
                        }
                    }
                    progressBar.setVisibility(View.GONE);
                }
    
            }.execute(ApiEndpoints.removeFvtUrl, body);
    
        }

        /**
         * FavouritesAdapter calls this method. The profile's pk serves both as the request id and
         * as the key for the local lookup.
         */
        @Override
        public void onRemove(Profile profile) {
            removeFavourite(buildRemoveBody(profile.getPk()), profile.getFirstName(), profile.getPk());
        }

    
    
    
}
