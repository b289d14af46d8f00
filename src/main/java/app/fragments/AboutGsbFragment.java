/*
 * Shows a static information page by inflating its layout, with no data binding. The two
 * overridden hooks cast the host to Home_Screen and to AppCompatActivity, so this fragment only
 * works inside an activity that is both.
 */
package app.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.draderio.Activities.Home_Screen;
import com.draderio.R;

public class AboutGsbFragment extends Fragment {
    
    private View rootView;
    
    // Sets the home screen title.
    @Override
    public void onResume() {
        super.onResume();
        ((Home_Screen) getActivity()).setDrawerTitle("About GSB Soirika", true);
    }
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view is inflated with attachToRoot false and kept in rootView.
        rootView = inflater.inflate(R.layout.fragment_about_gsb, container, false);
        return rootView;
    }
    
    // Shows the back arrow in the action bar.
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        ((AppCompatActivity) getActivity()).getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_nav_back);
        ((AppCompatActivity) getActivity()).getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // The parent implementation runs after the action bar has been changed.
        super.onActivityCreated(savedInstanceState);
    }
}
