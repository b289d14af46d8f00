/*
 * Supplies the tab pages for one Profile: About, Expectations and Family fragments, each
 * constructed with the same Profile, with tab titles taken from the given array. getItem handles
 * only positions 0 to 2, so count must be at most 3 and titles must hold at least count entries.
 */
package ui.adapter;

import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import app.fragments.AboutProspectFragment;
import app.fragments.ExpectationsFragment;
import app.fragments.FamilyProfileFragment;

import app.model.Profile;

public class ProfilePagerAdapter extends FragmentPagerAdapter {
    
    int count = 0;
    String[] titles = null;
    private Profile profile;
    
    public ProfilePagerAdapter(FragmentManager fragmentManager, int count, String[] titles, Profile profile) {
        super(fragmentManager);
        this.count = count;
        this.titles = titles;
        this.profile = profile;
    }
    
    @Override
    public int getCount() {
        return count;
    }
    
    @Override
    public Fragment getItem(int position) {
        //Using position we need to return right fragment
        Fragment frag = null;
        // An empty Bundle is attached to every page; the profile reaches the pages through their
        // constructors instead.
        Bundle bundle = new Bundle();
        if (position == 0) {
            frag = new AboutProspectFragment(profile);
        } else if (position == 1) {
            frag = new ExpectationsFragment(profile);
            
        } else if (position == 2) {
            frag = new FamilyProfileFragment(profile);
        }
        frag.setArguments(bundle);
        return frag;
    }
    
    @Override
    public long getItemId(int position) {
        // Keeps the default id for each page.
        return super.getItemId(position);
    }
    
    @Override
    public CharSequence getPageTitle(int position) {
        //Using postion we wil get right title.
        return titles[position];
    }
    
}
