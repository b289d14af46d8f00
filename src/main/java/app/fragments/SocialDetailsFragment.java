/*
 * Collects the social part of a multi-step registration: religion, gotra, kuldevat, rashi, mother
 * tongue, marital status, sub-caste and languages known. After the activity is created,
 * loadOptions fetches five master lists. The pick-list inputs pass these lists to
 * AppUtils2.showSearchDialog when tapped. Save runs validateFields, which requires every input to
 * be filled before submitSocialDetails posts them with the id and email from
 * New_Registration.profile. On success the values are copied into that shared profile, step 3 is
 * marked done, and the host moves on to OtherDetailsFragment.
 */
package app.fragments;

import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import com.draderio.Activities.New_Registration;
import com.draderio.R;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

import app.net.ApiEndpoints;
import app.net.AppUtils;
import app.net.AppUtils2;
import app.net.HttpGetTask;
import app.net.HttpPostTask;
import app.net.NetworkUtils;

public class SocialDetailsFragment extends Fragment {

	private View rootView;
	private View progressBar;
	private EditText religionInput, gotraInput, kuldevatInput, maritalStatusInput, motherTongueInput, rashiInput, subCasteInput, languagesKnownInput;
	/**
	 * Each list stays null until its loadOptions request succeeds, so a picker tapped earlier
	 * receives null.
	 */
	private ArrayList<String> maritalStatusOptions, motherTongueOptions, rashiOptions, gotraOptions, subCasteOptions;
	private Button saveButton;

	@Override
	public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container,
                  Bundle savedInstanceState) {
		// Inflate the layout for this fragment
		rootView = inflater.inflate(R.layout.activity_social_details, container, false);
		bindViews();
		return rootView;
	}

	/**
	 * The checks run from religion to languages known, and each failure overwrites focusView, so
	 * focus ends on the last empty field. For example, if gotra and sub-caste are empty, sub-caste
	 * gets focus. Submission happens only when all eight fields have text.
	 */
	private void validateFields() {
		AppUtils2.hideKeyboard(getActivity());
		rashiInput.setError(null);
		gotraInput.setError(null);
		kuldevatInput.setError(null);
		motherTongueInput.setError(null);
		maritalStatusInput.setError(null);
		subCasteInput.setError(null);
		languagesKnownInput.setError(null);
		String religion = religionInput.getText().toString();
		String gotra = gotraInput.getText().toString();
		String kuldevat = kuldevatInput.getText().toString();
		String rashi = rashiInput.getText().toString();
		String motherTongue = motherTongueInput.getText().toString();
		String maritalStatus = maritalStatusInput.getText().toString();
		String subCaste = subCasteInput.getText().toString();
		String languagesKnown = languagesKnownInput.getText().toString();
		boolean cancel = false;
		View focusView = null;
		if (TextUtils.isEmpty(religion)) {
			religionInput.setError(getString(R.string.error_field_required));
			focusView = religionInput;
			cancel = true;
		}
		if (TextUtils.isEmpty(gotra)) {
			gotraInput.setError(getString(R.string.error_field_required));
			focusView = gotraInput;
			cancel = true;
		}
		if (TextUtils.isEmpty(kuldevat)) {
			kuldevatInput.setError(getString(R.string.error_field_required));
			focusView = kuldevatInput;
			cancel = true;
		}
		if (TextUtils.isEmpty(rashi)) {
			rashiInput.setError(getString(R.string.error_field_required));
			focusView = rashiInput;
			cancel = true;
		}
		if (TextUtils.isEmpty(motherTongue)) {
			motherTongueInput.setError(getString(R.string.error_field_required));
			focusView = motherTongueInput;
			cancel = true;
		}
		if (TextUtils.isEmpty(maritalStatus)) {
			maritalStatusInput.setError(getString(R.string.error_field_required));
			focusView = maritalStatusInput;
			cancel = true;
		}
		if (TextUtils.isEmpty(subCaste)) {
			subCasteInput.setError(getString(R.string.error_field_required));
			focusView = subCasteInput;
			cancel = true;
		}
		if (TextUtils.isEmpty(languagesKnown)) {
			languagesKnownInput.setError(getString(R.string.error_field_required));
			focusView = languagesKnownInput;
			cancel = true;
		}
		if (cancel) {
			focusView.requestFocus();
		} else {
			// Shown before submitSocialDetails, which hides it again without a connection.
			progressBar.setVisibility(View.VISIBLE);
			progressBar.bringToFront();
			submitSocialDetails();
		}
	}

	/**
	 * The IDs named as spinners are still cast to EditText and act as tap targets for search
	 * dialogs. Religion, kuldevat and languages known have no click handler, so their values come
	 * from the text typed into them.
	 */
	private void bindViews() {
		progressBar = rootView.findViewById(R.id.progressBar_Loading);
		religionInput = (EditText) rootView.findViewById(R.id.religionEditText);
		maritalStatusInput = (EditText) rootView.findViewById(R.id.maritalStatusSpinner);
		motherTongueInput = (EditText) rootView.findViewById(R.id.motherTongueSpinner);
		gotraInput = (EditText) rootView.findViewById(R.id.gotraEditText);
		rashiInput = (EditText) rootView.findViewById(R.id.rashiSpinner);
		kuldevatInput = (EditText) rootView.findViewById(R.id.kuldevataEditText);
		saveButton = (Button) rootView.findViewById(R.id.saveContinue);
		languagesKnownInput = (EditText) rootView.findViewById(R.id.languageKnwonEditText);
		subCasteInput = (EditText) rootView.findViewById(R.id.subCasteEditText);
		saveButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				validateFields();
			}
		});
		maritalStatusInput.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				AppUtils2.showSearchDialog(getActivity(), maritalStatusInput, maritalStatusOptions);
			}
		});
		rashiInput.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				AppUtils2.showSearchDialog(getActivity(), rashiInput, rashiOptions);
			}
		});
		motherTongueInput.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				AppUtils2.showSearchDialog(getActivity(), motherTongueInput, motherTongueOptions);
			}
		});
		gotraInput.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				AppUtils2.showSearchDialog(getActivity(), gotraInput, gotraOptions);
			}
		});
		subCasteInput.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				AppUtils2.showSearchDialog(getActivity(), subCasteInput, subCasteOptions);
			}
		});
	}

	/**
	 * Reads the static New_Registration.profile, so that profile must be set before Save is
	 * pressed. The religion input is sent under the "ethnicity" key.
	 */
	private String buildRegistrationJson() {
		JSONObject object = new JSONObject();
		try {
			object.put("id", New_Registration.profile.getPk());
			object.put("emailId", New_Registration.profile.getEmailId());
			object.put("maritalStatus", maritalStatusInput.getText().toString());
			object.put("motherTongue", motherTongueInput.getText().toString());
			object.put("gotra", gotraInput.getText().toString());
			object.put("kuldevat", kuldevatInput.getText().toString());
			object.put("rashi", rashiInput.getText().toString());
			object.put("ethnicity", religionInput.getText().toString());
			object.put("subCaste", subCasteInput.getText().toString());
			object.put("languagesknown", languagesKnownInput.getText().toString());
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return object.toString();
	}

	/**
	 * Posts the social details to their endpoint, then decides the next step from both the HTTP
	 * status and the parsed message.
	 */
	private void submitSocialDetails() {
		if (NetworkUtils.isNetworkAvailable(getActivity())) {
			Log.e("<============URL", "===============>" + ApiEndpoints.socialDetailsUrl);
			Log.e("<============Input JSON", "===============>" + buildRegistrationJson());
			progressBar.setVisibility(View.VISIBLE);
			progressBar.bringToFront();
			new HttpPostTask() {
				@Override
				public void onPostExecute(String reponse) {
					if (!isAdded()) {
						return;
					}
					Log.e("<==== Result", "==========>" + reponse);
					if (!(HttpPostTask.getResponseCode() == 200 || HttpPostTask
							.getResponseCode() == 201)) {
						AppUtils.showMessageDialog(getResources().getString(R.string.somethingWrong),
								getActivity());
					} else {
						String result = AppUtils2.parseMessage(reponse);
						// A 200 or 201 reply whose message is "Please enter required fields", in
						// any case, counts as a failure. The message is shown, and the profile and
						// screen stay as they are.
						if (!result.equalsIgnoreCase("Please enter required fields")) {
							New_Registration.profile.setMaritalStatus(maritalStatusInput.getText().toString());
							New_Registration.profile.setMotherTongue(motherTongueInput.getText().toString());
							New_Registration.profile.setGotra(gotraInput.getText().toString());
							New_Registration.profile.setKuldevata(kuldevatInput.getText().toString());
							New_Registration.profile.setRashi(rashiInput.getText().toString());
							New_Registration.profile.setReligion(religionInput.getText().toString());
                            New_Registration.profile.setSubCaste(subCasteInput.getText().toString());
                            New_Registration.profile.setLanguagesKnown(languagesKnownInput.getText().toString());
                            // Marks this registration step complete on the shared profile before
                            // the activity switches fragments.
                            New_Registration.profile.setStep3("done");
							((New_Registration) getActivity()).showFragment(new OtherDetailsFragment());
						} else {
							AppUtils.showMessageDialog(result,
									getActivity());
						}
					}
					progressBar.setVisibility(View.GONE);
				}
			}.execute(ApiEndpoints.socialDetailsUrl, buildRegistrationJson());
		} else {
			progressBar.setVisibility(View.GONE);
			AppUtils.showMessageDialog(getResources().getString(R.string.noConnection), getActivity());
		}


	}

	/**
	 * Starts five GET requests one after another without waiting, so their responses can arrive in
	 * any order.
	 */
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		loadOptions(ApiEndpoints.maritalStatusPath, "maritalStatus");
		loadOptions(ApiEndpoints.rashiPath, "rashi");
		loadOptions(ApiEndpoints.motherTonguePath, "tongue");
		loadOptions(ApiEndpoints.gotraPath, "gotra");
		loadOptions(ApiEndpoints.subcastePath, "subcaste");
	}


	/**
	 * Fetches one master list from masterPath plus path. The key chooses which options field
	 * receives the parsed names, and a key with no match is ignored. All calls share one progress
	 * bar, so the first response to finish hides it while others may still be running.
	 */
	private void loadOptions(String path, final String key) {
		if (NetworkUtils.isNetworkAvailable(getActivity())) {
			Log.e("<============URL", "===============>" + ApiEndpoints.masterPath + path);
			Log.e("<============Input JSON", "===============>" + buildRegistrationJson());
			progressBar.setVisibility(View.VISIBLE);
			progressBar.bringToFront();
			new HttpGetTask() {
				@Override
				public void onPostExecute(String reponse) {
					if (!isAdded()) {
						return;
					}
					Log.e("<==== Result", "==========>" + reponse);
					if (!(HttpGetTask.getResponseCode() == 200 || HttpGetTask
							.getResponseCode() == 201)) {
						AppUtils.showMessageDialog(getResources().getString(R.string.somethingWrong),
								getActivity());
					} else {
						if (key.equalsIgnoreCase("maritalStatus")) {
							maritalStatusOptions = AppUtils2.parseNames(reponse);
						} else if (key.equalsIgnoreCase("rashi")) {
							rashiOptions = AppUtils2.parseNames(reponse);
						} else if (key.equalsIgnoreCase("tongue")) {
							motherTongueOptions = AppUtils2.parseNames(reponse);
						} else if (key.equalsIgnoreCase("gotra")) {
							gotraOptions = AppUtils2.parseNames(reponse);
						} else if (key.equalsIgnoreCase("subcaste")) {
							subCasteOptions = AppUtils2.parseNames(reponse);
						}
					}
					// Hidden after both success and error, but not when the fragment is no longer
					// added.
					progressBar.setVisibility(View.GONE);
				}
			}.execute(ApiEndpoints.masterPath + path);
		} else {
			progressBar.setVisibility(View.GONE);
			AppUtils.showMessageDialog(getResources().getString(R.string.noConnection), getActivity());
		}
	}


}
