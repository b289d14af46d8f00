/*
 * Shows one selected profile: a header photo, a button that opens the profile's images full
 * screen, and three tabs paged by a ViewPager. onCreateView reads the profile from the fragment
 * arguments, then initViews builds the tabs and the click handler from it. onActivityCreated then
 * clears the saved search preferences and loads the header photo.
 */
package app.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.bumptech.glide.Glide;
import com.google.android.material.tabs.TabLayout;
import com.draderio.Activities.Home_Screen;
import com.draderio.R;

import java.util.ArrayList;

import ui.adapter.ProfilePagerAdapter;
import app.model.Profile;
import app.net.AppUtils2;
import app.net.ApiEndpoints;

public class ProfileFragment extends Fragment
{

    private View rootView;


    private Profile profile;

    private ProfilePagerAdapter pagerAdapter;
    private ViewPager viewPager;
    private TabLayout tabLayout;

    private ImageButton enlargePhotoButton;

    private ImageView profileImage;

    private void initViews()
    {
        rootView.findViewById(R.id.progressBar_Loading);

        enlargePhotoButton = rootView.findViewById(R.id.largeLabel);
        profileImage=(ImageView)rootView.findViewById(R.id.profileImage);

        // Opens the viewer on the profile image first, followed by any other image URLs that
        // addImageUrls adds to the list.
        enlargePhotoButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ArrayList<String> list=new ArrayList<>();
                list.add(profile.getProfileUrl());
                AppUtils2.addImageUrls(list, profile);
                AppUtils2.showImageViewer(getActivity(),list,0);
            }
        });

        tabLayout =  rootView.findViewById(R.id.tabLayout1);
        viewPager =  rootView.findViewById(R.id.viewPager1);

        TabLayout.Tab aboutTab = tabLayout.newTab();
        aboutTab.setText("ABOUT");
        tabLayout.addTab(aboutTab);
        TabLayout.Tab lookingForTab = tabLayout.newTab();
        lookingForTab.setText("LOOKING FOR");
        tabLayout.addTab(lookingForTab);
        TabLayout.Tab moreTab = tabLayout.newTab();
        moreTab.setText("MORE");
        tabLayout.addTab(moreTab);
        tabLayout.setTabGravity(TabLayout.GRAVITY_FILL);
        // The adapter gets a page count of 3, titles from the profile_list array, and the profile.
        pagerAdapter = new ProfilePagerAdapter(getChildFragmentManager(), 3,getActivity().getResources().getStringArray(R.array.profile_list), profile);
        viewPager.setAdapter(pagerAdapter);
        // A limit of 3 keeps all three pages alive beside the current one, so switching tabs does
        // not recreate them.
        viewPager.setOffscreenPageLimit(3);
        // setupWithViewPager refills the tab strip from the adapter, so the tab text shown comes
        // from the adapter's page titles.
        tabLayout.setupWithViewPager(viewPager);

    }

    @Override
    public void onResume() {
        super.onResume();
        ((Home_Screen) getActivity()).setDrawerTitle("Name",true);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        ((AppCompatActivity) getActivity()).getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_nav_back);
        ((AppCompatActivity) getActivity()).getSupportActionBar().setDisplayHomeAsUpEnabled(true);

       super.onActivityCreated(savedInstanceState);
       AppUtils2.clearSearchPreferences(getActivity());
       String profileImageURL= profile.getProfileUrl();

        // An empty path leaves the layout's default image; otherwise the path is joined to the
        // uploads base URL, with an upload icon shown while loading and on failure.
        if(!profileImageURL.isEmpty()) {

            Glide.with(getActivity()).load(ApiEndpoints.uploadsUrl + profileImageURL).placeholder(R.drawable.ic_upload).error(R.drawable.ic_upload)
                    .into(profileImage);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
         rootView = inflater.inflate(R.layout.fragment_profile, container, false);

        Bundle args=getArguments();
        if(args!=null)
        {
            // Read before initViews, which passes profile to the pager adapter and the enlarge
            // button's handler.
            if(args.containsKey("selectedProfile")) {

                profile = (Profile) getArguments().getSerializable("selectedProfile");

            }
        }

        initViews();

        return rootView;

    }
}
