package app.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.draderio.R;

import app.model.Profile;
import app.net.AppUtils;

/**
 * Read-only tab showing one profile's expectations text.
 */
public class ExpectationsFragment extends Fragment {
    private Profile profile;
    private View rootView;

    private TextView expectationsView;


    /**
     * The profile is passed through the constructor, not a Bundle. When the framework rebuilds the
     * fragment with the no-argument constructor, onCreateView takes the profile from the parent
     * ProfileFragment's arguments.
     */
    public ExpectationsFragment(Profile profile) {
        this.profile = profile;
    }

    public ExpectationsFragment() {
    }

    /**initialize views*/
    private void bindExpectations() {
        // The result is discarded; this screen has no progress bar field.
        rootView.findViewById(R.id.progressBar_Loading);
        expectationsView = (TextView) rootView.findViewById(R.id.expectations);
        // orNotAvailable covers an empty or missing expectation.
        expectationsView.setText(AppUtils.orNotAvailable(profile.getExpectation()));
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_expectations_profile, container, false);
        if (profile == null) {
            profile = (Profile) getParentFragment().getArguments().getSerializable("selectedProfile");
        }
        bindExpectations();
        return rootView;
    }
}
