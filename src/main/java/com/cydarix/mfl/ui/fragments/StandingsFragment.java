/*
 * Hosts two tabs of league standings, overall and by division, in a ViewPager. onActivityCreated
 * builds both child fragments up front from one shared arguments Bundle holding the league. It
 * then attaches the pager adapter, and the adapter hands back those same two instances by tab
 * index.
 */
package com.cydarix.mfl.ui.fragments;

import android.app.Fragment;
import android.app.FragmentManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.legacy.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.cydarix.mfl.R;
import com.cydarix.mfl.models.League;

public class StandingsFragment extends Fragment {

	public OverallStandingsFragment overallFragment;
	public DivisionStandingsFragment divisionFragment;
	public View rootView;

	public SectionsPagerAdapter sectionsPagerAdapter;
	public ViewPager viewPager;

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		setHasOptionsMenu(true);

		League league = (League) getArguments().getSerializable("League");

		// One Bundle is shared by both child fragments, and each reads the league from it under
		// the same key.
		Bundle fragmentBundle = new Bundle();
		fragmentBundle.putSerializable("League", league);

		overallFragment = new OverallStandingsFragment();
		overallFragment.setArguments(fragmentBundle);

		divisionFragment = new DivisionStandingsFragment();
		divisionFragment.setArguments(fragmentBundle);

		if (getActivity() != null && getActivity().getActionBar() != null) {
			getActivity().getActionBar().setTitle("Standings");
		}

		// set up tab view
		viewPager = (ViewPager) getActivity().findViewById(R.id.pager);
		// The child fragment manager ties the pages to this fragment rather than to the activity.
		sectionsPagerAdapter = new SectionsPagerAdapter(getChildFragmentManager());
		viewPager.setAdapter(sectionsPagerAdapter);

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.fragment_standings, null);

		return rootView;
	}

	public class SectionsPagerAdapter extends FragmentStatePagerAdapter {

		public SectionsPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int position) {
			Fragment fragment = null;

			if (position == 0) {
				fragment = overallFragment;
			}

			if (position == 1) {
				fragment = divisionFragment;
			}

			return fragment;
		}

		@Override
		public int getCount() {
			return 2;
		}

		@Override
		public CharSequence getPageTitle(int position) {
			// Titles follow the same order as getItem: 0 is overall, 1 is division.
			switch (position) {
			case 0:
				return "Overall";
			case 1:
				return "Division";
			}
			return null;
		}
	}
}
