/*
 * Collects first name, phone, email and password for the first registration step and passes them
 * on. bindViews wires the save button to validateAndContinue. That method clears old errors, flags
 * every empty field and, only when all four are filled, copies the text into the static
 * New_Registration.profile. It then asks the host New_Registration to show
 * PersonalDetailsFragment. Because the profile lives in a static field, it outlives this fragment
 * and is shared with any code that reads that field.
 */
package app.fragments;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import androidx.fragment.app.Fragment;

import com.draderio.Activities.New_Registration;
import com.draderio.R;

import app.model.Profile;
import app.net.AppUtils2;

public class WelcomeDetailsFragment extends Fragment {
	private View rootView;

	// UI references.
	private EditText firstNameField;
	private EditText phoneField;
	private EditText emailField;
	private EditText passwordField;

	private Button saveButton;

	private void bindViews() {
		rootView.findViewById(R.id.progressBar_Loading);

		firstNameField = (EditText) rootView.findViewById(R.id.firstNameEditText);
		phoneField = (EditText) rootView.findViewById(R.id.phoneNoEditText);
		emailField = (EditText) rootView.findViewById(R.id.emailIdEditText);
		passwordField = (EditText) rootView.findViewById(R.id.passwordEditText);

		saveButton = (Button) rootView.findViewById(R.id.saveContinue);
		saveButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				validateAndContinue();
			}
		});

	}

	/**
	 * Emptiness is checked with TextUtils.isEmpty, so a field holding only spaces passes. Each
	 * empty field gets its own error, not just the first one found.
	 */
	private void validateAndContinue() {
		// Reset errors.
		firstNameField.setError(null);
		phoneField.setError(null);
		emailField.setError(null);
		passwordField.setError(null);

		// Store values at the time of the submission.
		String firstName = firstNameField.getText().toString();
		String phone = phoneField.getText().toString();
		String email = emailField.getText().toString();
		String password = passwordField.getText().toString();

		boolean cancel = false;
		// Each failing check overwrites focusView. For example, with first name and email both
		// empty, both show errors and email gets the focus.
		View focusView = null;

		// Check that every field is filled.
		if (TextUtils.isEmpty(firstName)) {
			firstNameField.setError(getString(R.string.error_field_required));
			focusView = firstNameField;
			cancel = true;
		}

		if (TextUtils.isEmpty(phone)) {
			phoneField.setError(getString(R.string.error_field_required));
			focusView = phoneField;
			cancel = true;
		}


		if (TextUtils.isEmpty(email)) {
			emailField.setError(getString(R.string.error_field_required));
			focusView = emailField;
			cancel = true;
		}

		if (TextUtils.isEmpty(password)) {
			passwordField.setError(getString(R.string.error_field_required));
			focusView = passwordField;
			cancel = true;
		}


		// focusView is non-null whenever cancel is true, because every branch sets the two
		// together.
		if (cancel) {

			// There was an error; don't continue and focus the last
			// form field with an error.
			focusView.requestFocus();
		} else {

			// Reached only when all four fields are non-empty. The keyboard is hidden before the
			// swap, and the final cast requires the host to be New_Registration.
			AppUtils2.hideKeyboard(getActivity());
			// An existing profile is kept, so values set elsewhere survive and only these four
			// fields are overwritten. A new one starts with every field null.
			if (New_Registration.profile == null)
				New_Registration.profile = new Profile();

			New_Registration.profile.setFirstName(firstNameField.getText()
					.toString());
			New_Registration.profile.setPhoneNo(phoneField.getText()
					.toString());

			New_Registration.profile.setPassword(passwordField
					.getText().toString());
			New_Registration.profile.setEmailId(emailField
					.getText().toString());

			((New_Registration) getActivity()).showFragment(new PersonalDetailsFragment());
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Inflate the layout for this fragment
		rootView = inflater.inflate(R.layout.activity_welcome_details,
				container, false);
		// Must follow inflation, because bindViews looks up the fields and the button on rootView.
		bindViews();
		return rootView;
	}
}
