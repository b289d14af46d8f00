/*
 * Shows the privacy policy, read as HTML from a string resource, in the about layout's text view.
 * The view is found in onCreateView and filled in onActivityCreated, which also turns the action
 * bar's home button into a back arrow.
 */
package app.fragments;

import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.draderio.Activities.Home_Screen;
import com.draderio.R;

public class PrivacyPolicyFragment extends Fragment {

    private View rootView;

    private TextView aboutText;

    @Override
    public void onResume() {
        super.onResume();
        ((Home_Screen) getActivity()).setDrawerTitle("Privacy Policy", true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_about_gsb, container, false);

        aboutText = rootView.findViewById(R.id.aboutUs);
        return rootView;

    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        ((AppCompatActivity) getActivity()).getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_nav_back);
        ((AppCompatActivity) getActivity()).getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        super.onActivityCreated(savedInstanceState);
        // Html.fromHtml turns the resource's tags into styled text; the lookup in onCreateView
        // must already have set aboutText.
        aboutText.setText(Html.fromHtml(getActivity().getResources().getString(R.string.privacyPolicy)));
    }
}
