/*
 * Shows the first registration screen inside New_Registration: the login link hands control back
 * to that activity's login, and the continue button opens WelcomeDetailsFragment.
 */
package app.fragments;

import android.graphics.Paint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.draderio.Activities.New_Registration;
import com.draderio.R;

public class RegisterLandingFragment extends Fragment {


    private Button continueButton;
    private TextView loginLink;
    private android.view.View rootView;

    private void bindViews() {

        loginLink = (TextView) rootView.findViewById(R.id.loginBtn);
        continueButton = (Button) rootView.findViewById(R.id.continueRegister);

        loginLink.setOnClickListener(new android.view.View.OnClickListener() {
            @Override
            public void onClick(android.view.View v) {
                ((New_Registration) getActivity()).goToLogin();
            }
        });
        continueButton.setOnClickListener(new android.view.View.OnClickListener() {
            @Override
            public void onClick(android.view.View v) {
                ((New_Registration) getActivity()).showFragment(new WelcomeDetailsFragment());
            }
        });
    }

    @Override
    public android.view.View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_register_landing, container, false);
        bindViews();
        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The underline flag is OR'ed into the existing paint flags, so the other text flags are
        // kept; continueButton is already bound by onCreateView before this callback runs.
        continueButton.setPaintFlags(continueButton.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
    }
}
