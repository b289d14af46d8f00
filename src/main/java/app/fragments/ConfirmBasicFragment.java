/*
 * Shows a summary of the basic registration details held in New_Registration.profile and, on
 * Confirm, posts them to the sign-up endpoint. bindViews fills the table while the view is being
 * created. Confirm is disabled until the response arrives. A nonzero id in the response becomes
 * the profile's pk, step 1 is marked done and CareerDetailsFragment is shown; the later steps send
 * that pk back with their own data. Edit pops the back stack to return to the previous screen.
 */
package app.fragments;

import android.graphics.Typeface;
import android.os.Bundle;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import androidx.core.content.res.ResourcesCompat;
import androidx.fragment.app.Fragment;

import com.draderio.Activities.New_Registration;
import com.draderio.R;

import org.json.JSONException;
import org.json.JSONObject;

import app.net.ApiEndpoints;
import app.net.AppUtils;
import app.net.AppUtils2;
import app.net.HttpPostTask;
import app.net.NetworkUtils;

public class ConfirmBasicFragment extends Fragment
{
    private View rootView;
    private View progressBar;

    /**
     * Filled by populateTable with one label and value per row.
     */
    private TableLayout detailsTable;
    private Button confirmButton;
    private Button editButton;

    /**
     * Every value comes from the shared profile, not from this screen; the phone number is sent
     * three times, under mobile, contactNo and mobile_1.
     */
    private String buildRequestJson()
    {
        JSONObject json = new JSONObject();
        try {
            json.put("customerName", New_Registration.profile.getFirstName());
            json.put("emailId", New_Registration.profile.getEmailId());
            json.put("mobile",New_Registration.profile.getPhoneNo());
            json.put("contactNo", New_Registration.profile.getPhoneNo() );
            json.put("mobile_1", New_Registration.profile.getPhoneNo() );
            json.put("DOB", New_Registration.profile.getDob());
            json.put("TOB", New_Registration.profile.getTob());
            json.put("state",New_Registration.profile.getState());
            json.put("country", New_Registration.profile.getCountry());
            json.put("city", New_Registration.profile.getCity());
            json.put("birthPlace", New_Registration.profile.getBirthPlace());
            json.put("password", New_Registration.profile.getPassword());
            json.put("genderType",New_Registration.profile.getGender());
        } catch (JSONException e) {
            // On a JSONException the trace is printed, and the keys already added are still sent.
            e.printStackTrace();
        }
        return json.toString();
    }

    private void populateTable() {

        // getActivity() is dereferenced here, before the null check below, so that check never
        // guards this line.
        String[] basicTableLabels = getActivity().getResources().getStringArray(R.array.basic_tbl);

        if (getActivity()!=null) {
            // The table is cleared only when it has more than one child, so a table with exactly
            // one child keeps it and has the two new rows added after it.
            if (detailsTable.getChildCount()>1)
                detailsTable.removeAllViews();

            // Only the entries at index 1 and 2 of the label array are used, so the array needs at
            // least three entries.
            addRow(basicTableLabels[1], New_Registration.profile.getGender());
            addRow(basicTableLabels[2], New_Registration.profile.getDob());
        }
    }

    /**
     * posting form input data to service
     */
    private void submitRegistration() {
        // Runs on every Confirm tap, before the network check.
        AppUtils2.clearSearchPreferences(getActivity());

        if(NetworkUtils.isNetworkAvailable(getActivity()))
        {
            Log.e("<============URL", "===============>" + ApiEndpoints.signUpUrl);
            progressBar.setVisibility(View.VISIBLE);
            progressBar.bringToFront();
            // Disabled while the request runs, so a second tap cannot send a second sign-up.
            confirmButton.setEnabled(false);

            new HttpPostTask() {
                @Override
                public void onPostExecute(String result) {
                    if (!isAdded()) {
                        return;
                    }
                    Log.e("<==== Result", "==========>" + result);
                    // Only 200 and 201 are treated as a response to parse; any other code shows a
                    // generic error.
                    if ((HttpPostTask.getResponseCode() == 200) || (HttpPostTask.getResponseCode() == 201)) {
                        String message = AppUtils2.parseMessage(result);

                        // A parsed id of 0 means no account was created, and the message decides
                        // what the user sees.
                        int id = AppUtils2.parseId(result);

                        if (id != 0) {

                            // CareerDetailsFragment and FamilyDetailsFragment send this pk as "id"
                            // in their own requests.
                            New_Registration.profile.setPk(id);

                            New_Registration.profile.setStep1("done");

                            ((New_Registration) getActivity()).showFragment(new CareerDetailsFragment());

                        } else if (!(AppUtils.isNullOrEmpty(message))) {
                            // Only this exact text is shown as it is; any other nonempty message
                            // is replaced with the user-already-exists string. With id 0 and an
                            // empty message, no dialog is shown.
                            if (message.equals("All fields are mandatory")) {
                                AppUtils.showMessageDialog(message, getActivity());
                            } else {
                                message = getActivity().getResources().getString(R.string.userAlreadyExist);
                                AppUtils.showMessageDialog(message, getActivity());
                            }
                        }

                    } else {
                        AppUtils.showMessageDialog(getResources().getString(R.string.somethingWrong), getActivity());
                    }

                    // Hidden, and confirm enabled again, on every response path.
                    progressBar.setVisibility(View.GONE);
                    // Enabled again even after navigating to the next step.
                    confirmButton.setEnabled(true);
                }
            }.execute(ApiEndpoints.signUpUrl, buildRequestJson());
        }else{
            // With no connection, no request is sent and Confirm stays enabled.
            progressBar.setVisibility(View.GONE);
            AppUtils.showMessageDialog(getResources().getString(R.string.noConnection),getActivity());
        }
    }
    
    /**
     * initialize view elements
     */
    private void bindViews() {
        progressBar = rootView.findViewById(R.id.progressBar_Loading);

        // Must be found before populateTable runs, because addRow adds to this table.
        detailsTable = (TableLayout) rootView.findViewById(R.id.basicDetailstbl);

        confirmButton = (Button) rootView.findViewById(R.id.confirm);
        editButton = (Button) rootView.findViewById(R.id.edit);


        // Runs during onCreateView, so getActivity() is the host activity here.
        populateTable();

        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View view) {
                submitRegistration();
            }
        });

        editButton.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View view) {
                // Editing goes back to the earlier screen on the back stack; this screen builds
                // nothing to replace it.
                getActivity().getSupportFragmentManager().popBackStack();
            }
        });

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.activity_confirm_basic, container, false);
        bindViews();
        return rootView;
    }

    /**
     * Builds one two-column row: the label in bold on the left and the value on the right, both
     * white text at the same size.
     */
    public void addRow(String text1, String text2) {

        // Width 0 with weight 1 for both cells makes the two columns share the row's width
        // equally, whatever the text length.
        TableRow.LayoutParams layoutParamsForTextView = new TableRow.LayoutParams(
                0, TableRow.LayoutParams.WRAP_CONTENT, 1f);

        // Margin values are raw pixels, so their size varies with screen density.
        layoutParamsForTextView.setMargins(3, 10, 0, 10);

        TableRow row = new TableRow(getActivity());
        TableRow.LayoutParams lp = new TableRow.LayoutParams(
                TableRow.LayoutParams.MATCH_PARENT, TableRow.LayoutParams.WRAP_CONTENT, 3f);
        row.setLayoutParams(lp);
        row.setPadding(5, 5, 5, 5);

        // Loaded once and used by both cells; the label adds bold on top of this font through the
        // two-argument setTypeface.
        Typeface typeface = ResourcesCompat.getFont(getActivity(),R.font.gotham_book);
        TextView mLabelTextView = new TextView(getActivity());
        mLabelTextView.setLayoutParams(layoutParamsForTextView);
        mLabelTextView.setGravity(Gravity.START);
        mLabelTextView.setText(text1);
        mLabelTextView.setTypeface(typeface);
        mLabelTextView.setTypeface(mLabelTextView.getTypeface(), Typeface.BOLD);
        mLabelTextView.setPadding(15, 5, 5, 5);
        mLabelTextView.setTextColor(getActivity().getResources().getColor(R.color.colorWhite));
        row.addView(mLabelTextView);
        // getDimension returns the resource already converted to pixels, so the size is set in
        // pixel units to avoid scaling it twice.
        mLabelTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX,getActivity().getResources().getDimension(R.dimen.text_size_14));


        TextView valueTextView = new TextView(getActivity());
        // Lets long values wrap onto more lines instead of being cut off.
        valueTextView.setSingleLine(false);
        valueTextView.setLayoutParams(layoutParamsForTextView);
        valueTextView.setTypeface(typeface);
        valueTextView.setGravity(Gravity.START);
        valueTextView.setGravity(Gravity.START);
        valueTextView.setTextColor(getActivity().getResources().getColor(R.color.colorWhite));
        valueTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getActivity().getResources().getDimension(R.dimen.text_size_14));
        valueTextView.setPadding(15, 5, 5, 5);
        valueTextView.setText(text2);
        row.addView(valueTextView);

        // Rows are added at the end of the table, in the order addRow is called.
        detailsTable.addView(row,new TableLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
    }
}
