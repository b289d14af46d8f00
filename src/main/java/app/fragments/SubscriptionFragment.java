/*
 * Landing screen for subscribing, whose button opens AppUtils2's payment dialog with the
 * bank-details message. When the activity is created, the action bar's up indicator becomes the
 * menu icon. Each resume sets the host Home_Screen's drawer title.
 */
package app.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.draderio.Activities.Home_Screen;
import com.draderio.R;

import app.net.AppUtils2;

public class SubscriptionFragment extends Fragment {

	private View rootView;
	private Button subscribeButton;

	@Override
	public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container,
                  Bundle savedInstanceState) {
		// Inflate the layout for this fragment
		rootView = inflater.inflate(R.layout.fragment_subscription_landing, container, false);
		// With the flag false, the system does not call onCreateOptionsMenu for this fragment, so
		// it adds no menu items.
		setHasOptionsMenu(false);
		setupSubscribeButton();
		return rootView;
	}

	private void setupSubscribeButton() {
		subscribeButton = (Button) rootView.findViewById(R.id.subscribe);
		subscribeButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				AppUtils2.showPaymentDialog(getActivity(), false, getResources().getString(R.string.bankDetailsMessage1));
			}
		});
	}

	@Override
	public void onResume() {
		// The false flag here differs from the settings screen's true, together with the menu icon
		// set in onActivityCreated.
		super.onResume();
		((Home_Screen) getActivity()).setDrawerTitle("Gsb Soirika Pai", false);
	}

	@Override
	public void onCreateOptionsMenu(@NonNull Menu menu, @NonNull MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);
	}

	/**
	 * Casts the host to AppCompatActivity and uses its support action bar, so the host must
	 * provide one.
	 */
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		((AppCompatActivity) getActivity()).getSupportActionBar()
				.setHomeAsUpIndicator(R.drawable.ic_menu);
		((AppCompatActivity) getActivity()).getSupportActionBar()
				.setDisplayHomeAsUpEnabled(true);
		super.onActivityCreated(savedInstanceState);
	}

}
