/*
 * Builds a read-only view of one Profile: the first name, the about text, then family, personal,
 * career, social and other tables filled when the view is created. Each populate method takes row
 * labels from a string array and pairs them with Profile getters through addRow, which creates a
 * two-column TableRow at runtime. addRow drops a row only when both cells are empty, shows "Not
 * Available" for a missing value, and turns Y or N into Yes or No.
 */
package app.fragments;

import android.graphics.Typeface;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import androidx.core.content.res.ResourcesCompat;
import androidx.fragment.app.Fragment;

import app.model.Profile;
import app.net.AppUtils;

import com.draderio.R;

public class AboutProspectFragment extends Fragment {
    
    /**
     * Found in bindViews; the populate methods read these fields, so they must be bound before any
     * populate call.
     */
    private TableLayout familyTable, careerTable, socialTable, otherTable, personalTable;
    private View rootView;
    private TextView nameText, aboutText;
    private Profile profile;
    
    /**
     * The profile arrives through the constructor, which is how ProfilePagerAdapter creates this
     * fragment. When the framework recreates it, the no-argument constructor is used and
     * onCreateView takes the profile from the parent ProfileFragment's arguments.
     */
    public AboutProspectFragment(Profile profile) {
        this.profile = profile;
    }

    public AboutProspectFragment() {
    }
    
    private void populateCareer() {
        // The career_tbl array must hold at least six labels, since indices 0 to 5 are read.
        String[] rows = getActivity().getResources().getStringArray(R.array.career_tbl);
        if (getActivity() != null) {
            // Clears the table only when it holds more than one child, so a table with a single
            // child keeps it before rows are added.
            if (careerTable.getChildCount() > 1) {
                careerTable.removeAllViews();
            }
            addRow(rows[0], profile.getHighestQualification(), careerTable);
            addRow(rows[1], profile.getOccupation(), careerTable);
            addRow(rows[2], profile.getEmplyedIn(), careerTable);
            addRow(rows[3], profile.getIncome(), careerTable);
            addRow(rows[4], profile.getWorkingCity(), careerTable);
            // A "Y" or "N" value is shown as "Yes" or "No" by addRow.
            addRow(rows[5], profile.isNRI(), careerTable);
            
        }
    }
    
    private void populateOther() {
        // The other_tbl array must hold at least seven labels.
        String[] rows = getActivity().getResources().getStringArray(R.array.other_tbl);
        if (getActivity() != null) {
            if (otherTable.getChildCount() > 1) {
                otherTable.removeAllViews();
            }
            addRow(rows[0], profile.getBloodGroup(), otherTable);
            addRow(rows[1], profile.getHeight(), otherTable);
            // The unit is added only when a weight exists, so "60" becomes "60 Kg", while an empty
            // weight stays empty and addRow shows "Not Available".
            addRow(rows[2], !AppUtils.isNullOrEmpty(profile.getWeight()) ? profile.getWeight() + " Kg" : "", otherTable);
            addRow(rows[3], profile.getCountry(), otherTable);
            addRow(rows[4], profile.getSmokingHabits(), otherTable);
            addRow(rows[5], profile.getDrinkingHabits(), otherTable);
            addRow(rows[6], profile.getFoodHabits(), otherTable);
        }
        
    }
    
    private void populatePersonal() {
        // The personal_tbl array must hold at least four labels.
        String[] rows = getActivity().getResources().getStringArray(R.array.personal_tbl);
        if (getActivity() != null) {
            if (personalTable.getChildCount() > 1) {
                personalTable.removeAllViews();
            }
            // The joining space makes the value non-empty, so this row always shows, even when the
            // time of birth is empty.
            addRow(rows[0], AppUtils.formatDisplayDate(profile.getDob()) + " " + AppUtils.orEmpty(profile.getTob()), personalTable);
            addRow(rows[1], profile.getBirthPlace(), personalTable);
            addRow(rows[2], profile.getPhoneNo(), personalTable);
            addRow(rows[3], profile.getEmailId(), personalTable);
        }
        
    }
    
    /**
     * Uses no label array: both cells of each row come from profile fields, pairing a summary
     * value on the left with a related one on the right.
     */
    private void populateFamily() {
        if (getActivity() != null) {
            if (familyTable.getChildCount() > 1) {
                familyTable.removeAllViews();
            }
            // The left cell reads like "27yrs , 5.6" from age and height.
            addRow(AppUtils.getAge(profile.getDob()) + "yrs , " + profile.getHeight(), profile.getOccupation(), familyTable);
            addRow(profile.getReligion(), profile.getIncome(), familyTable);
            addRow(profile.getMotherTongue(), profile.getHighestQualification(), familyTable);
            addRow(profile.getCity(), profile.getMaritalStatus(), familyTable);
        }
    }
    
    private void populateSocial() {
        // The social_tbl array must hold at least eight labels, indices 0 to 7.
        String[] rows = getActivity().getResources().getStringArray(R.array.social_tbl);
        if (getActivity() != null) {
            if (socialTable.getChildCount() > 1) {
                socialTable.removeAllViews();
            }
            addRow(rows[0], profile.getMotherTongue(), socialTable);
            addRow(rows[1], profile.getMaritalStatus(), socialTable);
            addRow(rows[2], profile.getReligion(), socialTable);
            addRow(rows[3], profile.getSubCaste(), socialTable);
            addRow(rows[4], profile.getGotra(), socialTable);
            addRow(rows[5], profile.getRashi(), socialTable);
            addRow(rows[6], profile.getKuldevata(), socialTable);
            addRow(rows[7], profile.getLanguagesKnown(), socialTable);
        }
        
    }
    
    private void bindViews() {
        View progressBar = rootView.findViewById(R.id.progressBar_Loading);
        nameText = (TextView) rootView.findViewById(R.id.nameTextView);
        familyTable = (TableLayout) rootView.findViewById(R.id.familyTbl);
        careerTable = (TableLayout) rootView.findViewById(R.id.careerTbl);
        socialTable = (TableLayout) rootView.findViewById(R.id.socialTbl);
        otherTable = (TableLayout) rootView.findViewById(R.id.othrTbl);
        personalTable = (TableLayout) rootView.findViewById(R.id.personalTbl);
        aboutText = (TextView) rootView.findViewById(R.id.aboutMyself);
        
        // The header is set before the tables are filled.
        nameText.setText(profile.getFirstName());
        aboutText.setText(AppUtils.orNotAvailable(profile.getAboutYourself()));
        // Every lookup above has run by this point, which the populate methods depend on since
        // they use the table fields.
        populateFamily();
        populatePersonal();
        populateCareer();
        populateSocial();
        populateOther();
    }
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated with attachToRoot false; the fragment framework attaches the returned view.
        rootView = inflater.inflate(R.layout.fragment_about_prospect, container, false);
        if (profile == null) {
            profile = (Profile) getParentFragment().getArguments().getSerializable("selectedProfile");
        }
        bindViews();
        return rootView;
    }
    
    public void addRow(String key, String value, TableLayout tableLayout) {
        // A row is skipped only when key and value are both empty; for example a label with an
        // empty value still gets a row showing "Not Available".
        if (!AppUtils.isNullOrEmpty(key) || !AppUtils.isNullOrEmpty(value)) {
            Typeface gotham = ResourcesCompat.getFont(getActivity(), R.font.gotham_book);
            // Zero width with weight 1, shared by both cells, so the key and value columns split
            // the row's width equally.
            TableRow.LayoutParams trParam = new TableRow.LayoutParams(
                    0, LinearLayout.LayoutParams.WRAP_CONTENT, 1.0f);
            trParam.setMargins(3, 10, 0, 10);
            TableRow tableRow = new TableRow(getActivity());
            TableRow.LayoutParams tableParams = new TableRow.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT, 3.0f);
            tableRow.setLayoutParams(tableParams);
            tableRow.setPadding(5, 5, 5, 5);
            TextView keyTv = new TextView(getActivity());
            keyTv.setLayoutParams(trParam);
            keyTv.setGravity(Gravity.START);
            keyTv.setTypeface(gotham);
            keyTv.setText(key);
            keyTv.setPadding(15, 5, 5, 5);
            keyTv.setTextColor(getActivity().getResources().getColor(R.color.colorBlack));
            tableRow.addView(keyTv);
            keyTv.setTextSize(TypedValue.COMPLEX_UNIT_PX, getActivity().getResources().getDimension(R.dimen.text_size_14));
            
            TextView valueTv = new TextView(getActivity());
            valueTv.setSingleLine(false);
            valueTv.setTypeface(gotham);
            valueTv.setLayoutParams(trParam);
            valueTv.setGravity(Gravity.START);
            valueTv.setGravity(Gravity.START);
            valueTv.setTextColor(getActivity().getResources().getColor(R.color.colorBlack));
            valueTv.setTextSize(TypedValue.COMPLEX_UNIT_PX, getActivity().getResources().getDimension(R.dimen.text_size_14));
            valueTv.setPadding(15, 5, 5, 5);
            // The literal text "null", in any case, is also treated as missing and shown as "Not
            // Available".
            if (!TextUtils.isEmpty(value)
                    && value != null
                    && !value.equalsIgnoreCase("null")) {
                // Only whole values "N" or "Y", ignoring case, are expanded; any other value is
                // shown unchanged.
                if (value.equalsIgnoreCase("N"))
                    value = "No";
                else if (value.equalsIgnoreCase("Y"))
                    value = "Yes";
                
                valueTv.setText(value);
            } else {
                value = "Not Available";
                valueTv.setText(value);
            }
            
            tableRow.addView(valueTv);
            // Each row is appended, so calling a populate method again without clearing first
            // would add the rows twice.
            tableLayout.addView(tableRow, new TableLayout.LayoutParams(
                    TableLayout.LayoutParams.WRAP_CONTENT, TableLayout.LayoutParams.WRAP_CONTENT));
        }
    }
    
}
