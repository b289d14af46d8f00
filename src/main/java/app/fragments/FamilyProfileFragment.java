/*
 * Shows one profile's family details and its photo gallery. The profile comes from the
 * constructor, or from the parent fragment's "selectedProfile" argument when the page was
 * recreated without one. onCreateView resolves the profile and then calls bindViews, which finds
 * the table and recycler view and fills the table. onActivityCreated fills the table a second time
 * and loads the images. Each table row is built in code by addRow, which pairs a header from the
 * family_tbl array with a profile value.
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
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.res.ResourcesCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.draderio.Activities.Home_Screen;
import com.draderio.R;

import java.util.ArrayList;

import app.model.Profile;
import app.net.AppUtils2;
import ui.adapter.GalleryAdapter;

public class FamilyProfileFragment extends Fragment {

private TableLayout familyTable;
private Profile profile;
private View rootView;
private ArrayList<String> imageUrls = new ArrayList<>();
private GalleryAdapter imageAdapter;
private RecyclerView recyclerView;

public FamilyProfileFragment(Profile profile) {
    this.profile = profile;
}

/**
 * Used when the framework recreates this page; onCreateView then takes the profile from the
 * parent ProfileFragment's arguments.
 */
public FamilyProfileFragment() {
}

   

/**
 * The order of the family_tbl array must match the four addRow calls: index 0 is the father's
 * name, 1 the father's phone, 2 the mother's name and 3 the mother's phone.
 */
private void fillFamilyTable(){
    String[] headers;
    headers = getActivity().getResources().getStringArray(R.array.family_tbl);
    if (!(getActivity() == null)) {
        // The fill from bindViews adds four rows. When onActivityCreated fills again, the count is
        // 4, so the table is cleared and rebuilt with four rows rather than eight.
        if (familyTable.getChildCount() > 1)
            familyTable.removeAllViews();
        addRow(headers[0], profile.getFatherName());
        addRow(headers[1], profile.getFathrPhoneNo());
        addRow(headers[2], profile.getMotherName());
        addRow(headers[3], profile.getMotherPhoneNo());
    }
}

private void bindViews(){
    rootView.findViewById(R.id.progressBar_Loading);
    familyTable = (TableLayout) rootView.findViewById(R.id.familyTbl);
    recyclerView = (RecyclerView) rootView. findViewById(R.id.imageRecyclerView);
    fillFamilyTable();
}


/**
 * Refills imageUrls from the profile and attaches the adapter only when at least one URL is found,
 * so a profile with no images leaves the list without an adapter.
 */
private void loadImages(){
    if(!(getActivity() == null)) {
        imageUrls.clear();
        AppUtils2.addImageUrls(imageUrls, profile);
        if(imageUrls.size() > 0) {
            imageAdapter = new GalleryAdapter(getActivity(), imageUrls);
            recyclerView.setAdapter(imageAdapter);
            // Images are laid out in a two-column grid.
            recyclerView.setLayoutManager(new GridLayoutManager(getActivity(), 2));
            imageAdapter.notifyDataSetChanged();
        }
    }
}

@Override
public void onResume() {
    // The cast assumes the host is Home_Screen; any other activity makes it throw
    // ClassCastException.
    super.onResume();
    ((Home_Screen) getActivity()).setDrawerTitle(profile.getFirstName(), true);
}


@Override
public View onCreateView(@NonNull LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
    rootView =  layoutInflater.inflate(R.layout.fragment_family_profile, viewGroup, false);
    // profile is null only after the no-argument constructor. It has to be set here, before
    // bindViews, because the table fill reads it.
    if (profile == null) {
        profile = (Profile) getParentFragment().getArguments().getSerializable("selectedProfile");
    }
    bindViews();
    return rootView;
}

@Override
public void onActivityCreated(Bundle bundle) {
    super.onActivityCreated(bundle);
    fillFamilyTable();
    loadImages();
}
public void addRow(String title, String content) {
    // Width 0 with weight 1 on both cells splits the row width equally between the label and value
    // columns.
    TableRow.LayoutParams params = new TableRow.LayoutParams(
            0, TableRow.LayoutParams.WRAP_CONTENT, 1f);
    params.setMargins(3, 10, 0, 10);
    TableRow row = new TableRow(getActivity());
    TableRow.LayoutParams rowParam = new TableRow.LayoutParams(
            TableRow.LayoutParams.MATCH_PARENT, TableRow.LayoutParams.WRAP_CONTENT, 3);
    row.setLayoutParams(rowParam);
    row.setPadding(5, 5, 5, 5);
    Typeface gotham = ResourcesCompat.getFont(getActivity(), R.font.gotham_book);
    TextView name = new TextView(getActivity());
    name.setLayoutParams(params);
    name.setGravity(Gravity.START);
    name.setText(title);
    name.setTypeface(gotham);
    name.setPadding(15, 5, 5, 5);
    name.setTextColor(getActivity().getResources().getColor(R.color.colorBlack));
    row.addView(name);
    name.setTextSize(TypedValue.COMPLEX_UNIT_PX, getActivity().getResources().getDimension(R.dimen.text_size_14));
    TextView details = new TextView(getActivity());
    details.setSingleLine(true);
    details.setLayoutParams(params);
    details.setTypeface(gotham);
    details.setGravity(Gravity.START);
    details.setGravity(Gravity.START);
    details.setTextColor(getActivity().getResources().getColor(R.color.colorBlack));
    details.setTextSize(TypedValue.COMPLEX_UNIT_PX, getActivity().getResources().getDimension(R.dimen.text_size_14));
    details.setPadding(15, 5, 5, 5);
    String val;
    // Empty text, null or the literal string "null" in any case all show "Not Available". For
    // example, a mother's phone stored as "NULL" displays the placeholder.
    if (TextUtils.isEmpty(content) || content == null || content.equalsIgnoreCase("null"))
        val = "Not Available";
    else
        val = content;
    details.setText(val);
    row.addView(details);
    // Rows are appended, so their order on screen follows the order of the addRow calls.
    familyTable.addView(row, new TableLayout.LayoutParams(
            TableLayout.LayoutParams.WRAP_CONTENT,
            TableLayout.LayoutParams.WRAP_CONTENT));
}

}
