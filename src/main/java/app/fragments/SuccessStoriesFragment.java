/*
 * Fetches the success-story list from ApiEndpoints.successStoryUrl and shows it as swipeable pages
 * with a linked tab strip, or a no-records message when nothing usable comes back. onCreateView
 * inflates the layout and bindViews caches the progress bar, pager, tab layout and message view.
 * onActivityCreated then sets the back-arrow home indicator and calls loadStories, which depends
 * on those cached views. The HTTP result arrives in onPostExecute of an anonymous HttpGetTask,
 * which parses it, builds the pager adapter and hides the progress bar, while onResume sets the
 * drawer title on the host.
 */
package app.fragments;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.draderio.Activities.Home_Screen;
import com.draderio.R;

import java.util.ArrayList;

import ui.adapter.SuccessStoryPagerAdapter;
import app.model.SuccessStory;
import app.net.ApiEndpoints;
import app.net.AppUtils;
import app.net.AppUtils2;
import app.net.HttpGetTask;
import app.net.NetworkUtils;

public class SuccessStoriesFragment extends Fragment {
	private View progressBar;
	private View rootView;
	private ViewPager viewPager;
	private TabLayout tabLayout;
	private SuccessStoryPagerAdapter storiesAdapter;
	/**
	 * Replaced whole by the parse result in onPostExecute; the code there allows for it coming
	 * back null.
	 */
	ArrayList<SuccessStory>  stories = new ArrayList<>();
	private TextView noRecordsText;

	/**
	 * A GET starts only when NetworkUtils reports a connection; otherwise the no-connection dialog
	 * shows at once. bringToFront keeps the spinner drawn above the pager while loading.
	 */
	private void loadStories() {
		if (NetworkUtils.isNetworkAvailable(getActivity())) {
			Log.e("<============URL", "===============>" + ApiEndpoints.successStoryUrl);
			progressBar.setVisibility(View.VISIBLE);
			progressBar.bringToFront();

			new HttpGetTask() {

				@Override
				public void onPostExecute(String result) {
					// The request can finish after the fragment has left its host; returning here
					// avoids calling getResources and getActivity with no activity attached.
					if (!isAdded()) {
						return;
					}
					// The status comes from HttpGetTask's static getResponseCode, not from this
					// instance. Only 200 and 201 count as success; any other code shows the
					// generic error dialog.
					if (HttpGetTask.getResponseCode() == 200
							|| HttpGetTask.getResponseCode() == 201) {
						Log.e("<==== Result", "==========>" + result);
						stories = AppUtils2.parseBrideGroomCards(result);
						// A null list or one of size 0 hides the pager and tabs and shows the
						// no-records text instead.
						if (stories!=null && stories.size()>0) {
							storiesAdapter = new SuccessStoryPagerAdapter(getActivity(), stories);
							viewPager.setAdapter(storiesAdapter);
							// Passing true makes the tabs rebuild when the adapter reports a data
							// change.
							tabLayout.setupWithViewPager(viewPager, true);
						}else {
							noRecordsText.setVisibility(View.VISIBLE);
							tabLayout.setVisibility(View.GONE);
							viewPager.setVisibility(View.GONE);
						}
					} else {
						AppUtils.showMessageDialog(getResources().getString(
								R.string.somethingWrong), getActivity());
					}
					// Runs after both the success and the error-status paths, so the spinner comes
					// down after any response that arrives while attached.
					progressBar.setVisibility(View.GONE);
				}
			}.execute(ApiEndpoints.successStoryUrl);
		} else {
			progressBar.setVisibility(View.GONE);
			AppUtils.showMessageDialog(getResources().getString(R.string.noConnection), getActivity());
		}
	}
	
	private void bindViews(){
		progressBar = rootView
				.findViewById(R.id.progressBar_Loading);

		viewPager = (ViewPager) rootView.findViewById(R.id.pager);
		tabLayout = (TabLayout) rootView.findViewById(R.id.tab_layout);
		noRecordsText = (TextView) rootView.findViewById(R.id.noRecords);
	}
	
	/**
	 * The cast requires the host to be Home_Screen; the title is applied again on every resume.
	 */
	@Override
	public void onResume() {
		super.onResume();
		((Home_Screen) getActivity()).setDrawerTitle(
				"Success Stories", true);
	}
	
	/**
	 * Runs after onCreateView, so bindViews has already filled the view fields that loadStories
	 * uses. The host must be an AppCompatActivity that has a support action bar.
	 */
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		((AppCompatActivity) getActivity()).getSupportActionBar()
				.setHomeAsUpIndicator(R.drawable.ic_nav_back);
		((AppCompatActivity) getActivity()).getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		super.onActivityCreated(savedInstanceState);
		loadStories();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Inflate the layout for this fragment
		rootView = inflater.inflate(R.layout.fragment_success_stories,
				container, false);
		// Must follow inflation, because bindViews looks up every view on rootView.
		bindViews();
		return rootView;
	}
}
