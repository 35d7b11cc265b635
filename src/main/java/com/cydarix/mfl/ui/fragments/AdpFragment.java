/*
 * Shows ADP rankings on two swipeable pages, "Overall" and "Rookie", and lets the user filter both
 * pages by position from the options menu. onActivityCreated reads the League from the arguments,
 * builds both page fragments with that league and hands them to a pager adapter that runs on the
 * child fragment manager. When a position is picked in the dialog, it is stored in the position
 * field and sent through updateFragments to each page's getData.
 */
package com.cydarix.mfl.ui.fragments;

import android.app.AlertDialog;
import android.app.Fragment;
import android.app.FragmentManager;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import androidx.legacy.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.cydarix.mfl.R;
import com.cydarix.mfl.models.League;
import com.cydarix.mfl.utilities.Helper;

public class AdpFragment extends Fragment {
    private OverallAdpFragment overallFragment;
    private RookieAdpFragment rookieFragment;
    private SectionsPagerAdapter pagerAdapter;
    private League league;
    private View rootView;
    private ViewPager viewPager;
    private String position;

    /**
     * The dialog choices come from Helper.getLeaguePositions(league), so this needs the league set
     * in onActivityCreated and must not run before it.
     */
    private void getPositionFilter(){
        final CharSequence[] positions;

        positions = Helper.getLeaguePositions(league);

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle("Select Position");
        builder.setItems(positions, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int item) {
                // item is the index of the tapped choice, so positions[item] is the label shown in
                // the dialog, and that text is what both pages receive as their filter.
                position = positions[item].toString();
                updateFragments(position);
            }
        }).show();
    }

    /**
     * Filters the pages the pager shows. After the screen is recreated those are the restored
     * pages, not the ones made in onActivityCreated.
     */
    private void updateFragments(String position){
        ((OverallAdpFragment) pagerAdapter.instantiateItem(viewPager, 0)).getData(position);
        ((RookieAdpFragment) pagerAdapter.instantiateItem(viewPager, 1)).getData(position);
    }

    public void onActivityCreated(Bundle bundle){
        super.onActivityCreated(bundle);
        setHasOptionsMenu(true);

        // The creator of this fragment must put the League under the "League" key, and arguments
        // must be present, or this line fails.
        league = (League) getArguments().getSerializable("League");

        // Both page fragments get the same Bundle instance, so they read the same League.
        Bundle parameters = new Bundle();
        parameters.putSerializable("League", league);
        overallFragment = new OverallAdpFragment();
        overallFragment.setArguments(parameters);

        rookieFragment = new RookieAdpFragment();
        rookieFragment.setArguments(parameters);

        if (getActivity() != null && getActivity().getActionBar() != null) {
            getActivity().getActionBar().setTitle("ADP");
        }

        // This is only the field's starting label. The pages are not sent it here, so they show
        // whatever their own first load produces.
        position = "All Positions";

        // The pager is found through the activity's views, so R.id.pager must already be attached
        // when onActivityCreated runs.
        viewPager = (ViewPager) getActivity().findViewById(R.id.pager);
        // The child fragment manager makes the two pages belong to this fragment rather than to
        // the activity.
        pagerAdapter = new SectionsPagerAdapter(getChildFragmentManager());
        viewPager.setAdapter(pagerAdapter);
    }

    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater){
        inflater.inflate(R.menu.menu_select_position, menu);
    }

    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle){
        // With a null parent, any layout params on the root of fragment_adp are not applied.
        rootView = layoutInflater.inflate(R.layout.fragment_adp, null);

        return rootView;
    }

    public boolean onOptionsItemSelected(MenuItem menuItem){
        switch(menuItem.getItemId()){
            case R.id.selectPosition:{
                getPositionFilter();
                return true;
            }
            case android.R.id.home:{
                if (getActivity() != null) {
                    // Home closes the whole host activity, not just this fragment.
                    getActivity().finish();
                }
                return true;
            }
        }

        return super.onOptionsItemSelected(menuItem);
    }

    private class SectionsPagerAdapter extends FragmentStatePagerAdapter {
        public SectionsPagerAdapter(FragmentManager fragmentManager){
            super(fragmentManager);
        }

        /**
         * This returns the instances built in onActivityCreated. Any index other than 0 or 1 gives
         * null, so getCount must stay at 2.
         */
        public Fragment getItem(int position){
            switch(position){
                case 0: return overallFragment;
                case 1: return rookieFragment;
            }

            return null;
        }

        public int getCount(){
            return 2;
        }

        /**
         * The titles follow the same index order as getItem: 0 is the overall list and 1 is the
         * rookie list.
         */
        public CharSequence getPageTitle(int position){
            switch(position){
                case 0: return "Overall";
                case 1: return "Rookie";
            }

            return null;
        }
    }
}
