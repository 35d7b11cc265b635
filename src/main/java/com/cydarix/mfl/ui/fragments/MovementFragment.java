/*
 * Hosts two paged tabs, "Who's Hot?" and "Who's Cold?", on a ViewPager from the activity layout,
 * and lets the user filter both by position. onActivityCreated reads the League argument, creates
 * both child fragments with the same League bundle, and attaches a two-page adapter that returns
 * them. Picking a position in the menu dialog stores it in positionFilter and sends it to both
 * tabs through loadFragmentData.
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

public class MovementFragment extends Fragment
{
    /**
     * Set to "All Positions" in onActivityCreated, then replaced by each dialog choice.
     */
    private String positionFilter;
    private View rootView;
    private League league;
    private ViewPager viewPager;
    private SectionsPagerAdapter pagerAdapter;
    private WhosHotFragment hotFragment;
    private WhosColdFragment coldFragment;

//=========================================================================================================
// HELPERS

    private void showPositionDialog()
    {
        // The dialog lists exactly these items, so the clicked index always selects one of them.
        final CharSequence[] items = Helper.getLeaguePositions(league);

        AlertDialog.Builder alertDialog = new AlertDialog.Builder(getActivity());
        alertDialog.setTitle("Select Position");
        alertDialog.setItems(items, new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int which)
            {
                positionFilter = items[which].toString();
                // Passes false for forceReload when the position changes.
                loadFragmentData(positionFilter, false);
            }
        }).show();
    }

    /**
     * Both tabs get identical arguments so they stay in step. They are the tabs the pager shows,
     * which after the screen is recreated are the restored ones.
     */
    private void loadFragmentData(String position, boolean forceReload)
    {
        ((WhosHotFragment) pagerAdapter.instantiateItem(viewPager, 0)).getData(position, forceReload);
        ((WhosColdFragment) pagerAdapter.instantiateItem(viewPager, 1)).getData(position, forceReload);
    }

//=========================================================================================================
// OVERRIDE METHODS

    @Override
    public void onActivityCreated(Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);

        setHasOptionsMenu(true);

        league = (League)getArguments().getSerializable("League");
        // One bundle is shared by both tabs, so both carry the same League.
        Bundle bundle = new Bundle();
        bundle.putSerializable("League", league);

        hotFragment = new WhosHotFragment(); hotFragment.setArguments(bundle);
        coldFragment = new WhosColdFragment(); coldFragment.setArguments(bundle);

        if(getActivity() != null && getActivity().getActionBar() != null)
            getActivity().getActionBar().setTitle("Player Movement");

        positionFilter = "All Positions";
        // The pager is found in the activity, not in rootView, so the host activity's layout must
        // contain R.id.pager.
        viewPager = (ViewPager) getActivity().findViewById(R.id.pager);
        // The child fragment manager makes the pages belong to this fragment rather than to the
        // activity.
        pagerAdapter = new SectionsPagerAdapter(getChildFragmentManager());
        viewPager.setAdapter(pagerAdapter);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater)
    {
        inflater.inflate(R.menu.menu_select_position, menu);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // Inflate the layout for this fragment
        rootView = inflater.inflate(R.layout.fragment_adp, null);
        return rootView;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        // Handle presses on the action bar items
        switch (item.getItemId())
        {
            case R.id.selectPosition:

                showPositionDialog();
                return true;

            case android.R.id.home:
                getActivity().finish();
                return true;

            default:
                return super.onOptionsItemSelected(item);
        }
    }

//=========================================================================================================
// SUBCLASSES

    public class SectionsPagerAdapter extends FragmentStatePagerAdapter
    {
        public SectionsPagerAdapter(FragmentManager fm)
        {
            super(fm);
        }

        @Override
        public Fragment getItem(int position)
        {
            // Returns the instances built in onActivityCreated; any position other than 0 or 1
            // gives null, but getCount limits the pager to those two.
            if (position == 0)
                return hotFragment;
            else if(position == 1)
                return coldFragment;

            return null;
        }

        @Override
        public int getCount()
        {
            // Fixed at two pages, matching getItem and getPageTitle.
            return 2;
        }

        @Override
        public CharSequence getPageTitle(int position)
        {
            // Titles follow the page order of getItem; any other position has no title.
            switch (position)
            {
                case 0:
                    return "Who's Hot?";
                case 1:
                    return "Who's Cold?";
            }
            return null;
        }
    }
}
