/*
 * Contact screen inside Home_Screen. It sets the drawer title each time it resumes, shows a back
 * arrow as the action bar's home indicator, and underlines the title text. Tapping the call text
 * opens the dialer with a fixed number filled in.
 */
package app.fragments;

import android.content.Intent;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.draderio.Activities.Home_Screen;
import com.draderio.R;

public class ContactFragment extends Fragment
{
    private View rootView;
    private TextView titleView;
    private TextView callView;

    @Override public void onResume() {
        // Sets the title on each call to onResume, so it is restored when the screen is shown again.
        super.onResume();
        ((Home_Screen) getActivity()).setDrawerTitle("Contact Us", true);
    }

    @Override public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_contact, container, false);
        // Both views are looked up here and set up in onActivityCreated, which runs after
        // onCreateView.
        titleView = (TextView) rootView.findViewById(R.id.title);
        callView = (TextView) rootView.findViewById(R.id.callTextView);
        return rootView;
    }
    @Override public void onActivityCreated(Bundle savedInstanceState)
    {
        ((AppCompatActivity)getActivity()).getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_nav_back);
        ((AppCompatActivity)getActivity()).getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        super.onActivityCreated(savedInstanceState);
        // The underline flag is added with OR, so flags already on the paint are kept.
        titleView.setPaintFlags(titleView.getPaintFlags()| Paint.UNDERLINE_TEXT_FLAG);

        callView.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                Uri tel=Uri.parse("tel:5550100100");
                // ACTION_DIAL only opens the dialer with the number filled in; the user still
                // places the call.
                Intent callintent=new Intent(Intent.ACTION_DIAL,tel);
                try {

                    // A SecurityException is caught and ignored, so the tap then does nothing.
                    getActivity().startActivity(callintent);
                }catch(SecurityException e)
                {

                }
            }
        });
    }

}
