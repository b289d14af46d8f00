package app.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.draderio.Activities.Home_Screen;
import com.draderio.R;

import app.net.AppUtils2;

/**
 * Landing screen whose subscribe button shows the bank details message.
 */
public class SubscriptionFragment extends Fragment {

	private View rootView;
	private Button subscribeButton;

	@Override
	public View a(LayoutInflater inflater, ViewGroup container,
                  Bundle savedInstanceState) {
		// Inflate the layout for this fragment
		rootView = inflater.inflate(R.layout.fragment_subscription_landing, container, false);
		// Turns off the options menu for this fragment.
		g(false);
		setupSubscribeButton();
		return rootView;
	}

	private void setupSubscribeButton() {
		subscribeButton = (Button) rootView.findViewById(R.id.subscribe);
		subscribeButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				AppUtils2.showAlertDialog(f(), false, y().getString(R.string.bankDetailsMessage1));
			}
		});
	}

	@Override
	public void T() {
		// The false flag here differs from the settings screen's true, together with the menu icon
		// set in b.
		super.T();
		((Home_Screen) f()).setToolbarTitle("Gsb Soirika Pai", false);
	}

	@Override
	public void a(Menu menu, MenuInflater inflater) {
		super.a(menu, inflater);
	}

	@Override
	public void b(Bundle savedInstanceState) {
		((AppCompatActivity) f()).k()
				.b(R.drawable.ic_menu);
		((AppCompatActivity) f()).k()
				.d(true);
		// The menu icon replaces the back arrow that SettingsFragment sets on the same action bar.
		super.b(savedInstanceState);
	}

}
