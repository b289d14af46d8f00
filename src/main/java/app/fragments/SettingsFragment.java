/*
 * Shows account settings: a switch that hides or shows the user's profile, and a link that opens a
 * change-password dialog. After the activity is created, loadProfile fetches the user's details
 * and sets the switch from the showProfile field, with the listener detached so nothing is sent.
 * Toggling the switch opens showStatusDialog, where Yes posts the new state built by
 * buildToggleJson and Cancel flips the switch back. The password dialog checks its three fields
 * locally, then posts the old and new passwords built by buildChangePasswordJson. Every network
 * callback returns early once the fragment is no longer added.
 */
package app.fragments;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SwitchCompat;
import androidx.fragment.app.Fragment;

import com.draderio.Activities.Home_Screen;
import com.draderio.R;

import org.json.JSONException;
import org.json.JSONObject;

import app.net.ApiEndpoints;
import app.net.AppUtils;
import app.net.AppUtils2;
import app.net.HttpGetTask;
import app.net.HttpPostTask;
import app.net.NetworkUtils;

public class SettingsFragment extends Fragment {

	/**
	 * Set in onCreateView before bindViews runs, because bindViews looks up every other view
	 * inside it.
	 */
	private View rootView;
	private View progressBar;
	private TextView changePasswordView;
	private SwitchCompat disableAccountSwitch;
	/**
	 * Kept in a field so code that changes the switch itself can detach this listener and then
	 * reattach the same instance.
	 */
	private OnCheckedChangeListener accountSwitchListener;

	@Override
	public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container,
                  Bundle savedInstanceState) {
		// Inflate the layout for this fragment
		rootView = inflater.inflate(R.layout.activity_settings, container, false);
		// Must run after rootView is assigned, and before onActivityCreated, because loadProfile
		// uses progressBar and the switch.
		bindViews();
		return rootView;
	}

	/**
	 * Casts the host to AppCompatActivity and uses its support action bar, so the host must be one
	 * with an action bar. loadProfile is called here because the views already exist by this
	 * point.
	 */
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		((AppCompatActivity) getActivity()).getSupportActionBar()
				.setHomeAsUpIndicator(R.drawable.ic_nav_back);
		((AppCompatActivity) getActivity()).getSupportActionBar()
				.setDisplayHomeAsUpEnabled(true);
		super.onActivityCreated(savedInstanceState);
		loadProfile();
	}

	/**
	 * Sends a GET to the user-details endpoint with the value from AppUtils2.getLoginDetail
	 * appended. The request only sets the switch and never sends anything back.
	 */
	private void loadProfile() {
		if (NetworkUtils.isNetworkAvailable(getActivity())) {
			Log.e("<============URL", "===============>" + ApiEndpoints.userDetailsUrl + AppUtils2.getLoginDetail(getActivity(), ""));
			progressBar.setVisibility(View.VISIBLE);
			progressBar.bringToFront();
			new HttpGetTask() {
				@Override
				public void onPostExecute(String reponse) {
					// A response can arrive after the fragment was detached. Returning first keeps
					// the code from reaching resources and views it no longer has.
					if (!isAdded()) {
						return;
					}
					// Only 200 and 201 count as success; any other code leaves the switch
					// unchanged and hides the progress bar.
					if (!(HttpGetTask.getResponseCode() == 200 || HttpGetTask
							.getResponseCode() == 201)) {
						progressBar.setVisibility(View.GONE);
						AppUtils.showMessageDialog(getResources().getString(R.string.somethingWrong),
								getActivity());
					} else {
						Log.e("<==== Result", "==========>" + reponse);
						progressBar.setVisibility(View.GONE);
						String showProfile = AppUtils2.parseFirstDataField(reponse, "showProfile");
						// Detach the listener so restoring the state does not open the dialog
						disableAccountSwitch.setOnCheckedChangeListener(null);
						// The check ignores case. A value of "Y" or "y" leaves the switch off, and
						// any other value turns it on, so "on" means the profile is hidden.
						if (showProfile.equalsIgnoreCase("Y")) {
							disableAccountSwitch.setChecked(false);
						} else {
							disableAccountSwitch.setChecked(true);
						}
						disableAccountSwitch.setOnCheckedChangeListener(accountSwitchListener);
					}
				}
			}.execute(ApiEndpoints.userDetailsUrl + AppUtils2.getLoginDetail(getActivity(), ""));
		} else {
			progressBar.setVisibility(View.GONE);
			AppUtils.showMessageDialog(getResources().getString(R.string.noConnection), getActivity());
		}

	}

	private void bindViews() {
		progressBar = rootView.findViewById(R.id.progressBar_Loading);
		changePasswordView = (TextView) rootView.findViewById(R.id.changePassword);
		disableAccountSwitch = (SwitchCompat) rootView.findViewById(R.id.disableAccount);
		changePasswordView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				showChangePasswordDialog();
			}
		});
		accountSwitchListener = new OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				showStatusDialog();
			}
		};
		// From here on, every check change the user makes opens showStatusDialog.
		disableAccountSwitch.setOnCheckedChangeListener(accountSwitchListener);
	}


	/**
	 * Runs on every return to the foreground, so the title comes back after other screens change
	 * it. The cast requires a Home_Screen host.
	 */
	@Override
	public void onResume() {
		super.onResume();
		((Home_Screen) getActivity()).setDrawerTitle("Settings", true);
	}

	/**
	 * The listener fires after the switch has already moved, so isChecked is the state the user
	 * asked for. Unchecked means they want the profile shown again, and checked means they want it
	 * hidden.
	 */
	public void showStatusDialog() {
		AlertDialog.Builder alertDialogBuilder;
		// Uses the Material light alert theme on API 21 and above, and the default builder on
		// older versions.
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
			alertDialogBuilder = new AlertDialog.Builder(getActivity(), android.R.style.Theme_Material_Light_Dialog_Alert);
		} else {
			alertDialogBuilder = new AlertDialog.Builder(getActivity());
		}
		String message;
		if (!disableAccountSwitch.isChecked()) {
			message = "Are you sure you want activate your profile ?";
			alertDialogBuilder.setIcon(R.drawable.ic_star_selected);
		} else {
			message = "Are you sure you want deactivate your profile ?\nWarning : Your profile will not be visible to others!";
		}
		alertDialogBuilder.setTitle("Message").setMessage(message)
				.setPositiveButton(R.string.yes,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
												int id) {
								// The switch keeps the user's new position, and submitStatusChange
								// does not move it back if the request fails.
								submitStatusChange();
							}
						}).setNegativeButton(R.string.cancel,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
												int id) {
								// Revert the switch without triggering the listener again
								disableAccountSwitch.setOnCheckedChangeListener(null);
								// Sets the switch to the opposite of its current state, which
								// undoes the user's toggle.
								if (disableAccountSwitch.isChecked()) {
									disableAccountSwitch.setChecked(false);
								} else {
									disableAccountSwitch.setChecked(true);
								}
								disableAccountSwitch.setOnCheckedChangeListener(accountSwitchListener);
								dialog.cancel();
							}
						});
		alertDialogBuilder.show();
	}

	/**
	 * Writes u_value "N" when the switch is on and "Y" when it is off. This is the reverse of
	 * loadProfile's reading, so a saved state loads back the same. If put throws, the exception is
	 * printed and whatever fields were already added are returned.
	 */
	private String buildToggleJson() {
		JSONObject object = new JSONObject();
		try {
			object.put("type", "showProfile");
			object.put("id", AppUtils2.getLoginDetail(getActivity(), ""));
			if (disableAccountSwitch.isChecked()) {
				object.put("u_value", "N");
			} else {
				object.put("u_value", "Y");
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return object.toString();
	}

	/**
	 * Posts the toggle JSON to the misc endpoint. The progress bar is hidden after either outcome,
	 * and only a status other than 200 or 201 shows an error.
	 */
	private void submitStatusChange() {
		if (NetworkUtils.isNetworkAvailable(getActivity())) {
			Log.e("<============URL", "===============>" + ApiEndpoints.miscUrl);
			Log.e("<============INPUT", "===============>" + buildToggleJson());
			progressBar.setVisibility(View.VISIBLE);
			progressBar.bringToFront();
			new HttpPostTask() {
				@Override
				public void onPostExecute(String reponse) {
					if (!isAdded()) {
						return;
					}
					if (!(HttpPostTask.getResponseCode() == 200 || HttpPostTask
							.getResponseCode() == 201)) {
						AppUtils.showMessageDialog(getResources().getString(R.string.somethingWrong),
								getActivity());
					} else {
						Log.e("<==== Result", "==========>" + reponse);
					}
					progressBar.setVisibility(View.GONE);
				}
			}.execute(ApiEndpoints.miscUrl, buildToggleJson());
		} else {
			progressBar.setVisibility(View.GONE);
			AppUtils.showMessageDialog(getResources().getString(R.string.noConnection), getActivity());
		}
	}

	/**
	 * Builds a dialog from a custom layout that has its own update and cancel buttons, and wires
	 * them after show().
	 */
	public void showChangePasswordDialog() {
		View promptsView = LayoutInflater.from(getActivity()).inflate(R.layout.add_change_password, null);
		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getActivity());
		alertDialogBuilder.setView(promptsView);
		// This local progressBar belongs to the dialog's layout and shadows the fragment's field
		// of the same name. Callbacks inside this method therefore toggle the dialog's spinner.
		final View progressBar = promptsView.findViewById(R.id.progressBar_Loading);
		final EditText oldPassword = (EditText) promptsView.findViewById(R.id.oldPasswordEditText);
		final EditText newPassword = (EditText) promptsView.findViewById(R.id.newPasswordEditText);
		final EditText confirmPassword = (EditText) promptsView.findViewById(R.id.newPasswordConfirmEditText);
		final Button updateButton = (Button) promptsView.findViewById(R.id.update);
		final Button cancelButton = (Button) promptsView.findViewById(R.id.cancel);
		// Back presses and outside taps do not close the dialog. Only the cancel button or a
		// successful update does.
		alertDialogBuilder.setCancelable(false);
		final AlertDialog dialog = alertDialogBuilder.create();
		dialog.show();
		updateButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Each failing check overwrites focusView, so focus lands on the last failing
				// field. For example, if the old and confirm fields are empty, focus goes to
				// confirm.
				boolean cancel = false;
				View focusView = null;
				if (TextUtils.isEmpty(oldPassword.getText().toString())) {
					oldPassword.setError(getString(R.string.error_field_required));
					focusView = oldPassword;
					cancel = true;
				}
				if (TextUtils.isEmpty(newPassword.getText().toString())) {
					newPassword.setError(getString(R.string.error_field_required));
					focusView = newPassword;
					cancel = true;
				}
				if (TextUtils.isEmpty(confirmPassword.getText().toString())) {
					confirmPassword.setError(getString(R.string.error_field_required));
					focusView = confirmPassword;
					cancel = true;
				}
				// This runs even when fields are empty. Two empty strings are equal and add no
				// error. If only confirm is filled, confirm gets the mismatch error.
				if (!newPassword.getText().toString().equals(confirmPassword.getText().toString())) {
					confirmPassword.setError(getString(R.string.passwordMatch));
					focusView = confirmPassword;
					cancel = true;
				}
				if (cancel) {
					focusView.requestFocus();
				} else {
					AppUtils2.hideKeyboard(getActivity());
					if (NetworkUtils.isNetworkAvailable(getActivity())) {
						Log.e("<============URL", "===============>" + ApiEndpoints.changePasswordUrl);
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
									Toast.makeText(getActivity(), result, Toast.LENGTH_SHORT).show();
									// The dialog closes only on success. After an error it stays
									// open with the typed values so the user can try again.
									dialog.dismiss();
								}
								progressBar.setVisibility(View.GONE);
							}
						}.execute(ApiEndpoints.changePasswordUrl, buildChangePasswordJson(oldPassword.getText().toString(), newPassword.getText().toString()));
					} else {
						progressBar.setVisibility(View.GONE);
						AppUtils.showMessageDialog(getResources().getString(R.string.noConnection), getActivity());
					}
				}
			}
		});
		cancelButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.cancel();
			}
		});
		// Hides the dialog's built-in positive and negative buttons. This must come after show(),
		// because those buttons are created when the dialog is shown.
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).setVisibility(View.GONE);
		dialog.getButton(AlertDialog.BUTTON_NEGATIVE).setVisibility(View.GONE);
	}

	/**
	 * Sends the old and new passwords together with the same id value that the other requests use.
	 */
	private String buildChangePasswordJson(String oldPassword, String newPassword) {
		JSONObject object = new JSONObject();
		try {
			object.put("old_password", oldPassword);
			object.put("new_password", newPassword);
			object.put("id", AppUtils2.getLoginDetail(getActivity(), ""));
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return object.toString();
	}

}
