/*
 * Shows one NFL week's matchups in a list, with scores or game times, and loads them off the UI
 * thread. loadScoresInBackground hides the list, shows the loading layout and starts a thread that
 * runs fetchScores. fetchScores stores its result in the shared matchups and title fields, then
 * posts updateListTask back to the UI thread, which rebuilds the adapter and shows the list again.
 * The week starts at Constants.CurrentNflWeek and can be changed from a 17-entry context menu
 * opened from the options menu; pull-to-refresh reloads whatever week is current. onCreateView
 * must run before onActivityCreated, because the latter uses the loading and pull-to-refresh
 * layouts found there.
 */
package com.cydarix.mfl.ui.fragments;

import android.app.ListFragment;
import android.content.Context;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cydarix.mfl.R;
import com.cydarix.mfl.models.League;
import com.cydarix.mfl.models.Matchup;
import com.cydarix.mfl.services.LeagueService;
import com.cydarix.mfl.utilities.Constants;
import com.cydarix.mfl.utilities.FontService;
import com.cydarix.mfl.utilities.Helper;

import java.util.ArrayList;
import java.util.List;

import uk.co.senab.actionbarpulltorefresh.library.ActionBarPullToRefresh;
import uk.co.senab.actionbarpulltorefresh.library.PullToRefreshLayout;
import uk.co.senab.actionbarpulltorefresh.library.listeners.OnRefreshListener;

public class NflScheduleFragment extends ListFragment {

    public View rootView;
    public ScheduleAdapter scheduleAdapter;
    /**
     * Written by the background thread in fetchScores and read on the UI thread by updateListTask;
     * if a fetch throws, it keeps the previous result.
     */
    public List<Matchup> matchups;
    /**
     * Week number as text; the context menu sets it to "1" through "17", and both pull-to-refresh
     * and the context menu reload using this field.
     */
    public String week;
    /**
     * Set only when a fetch returns at least one matchup, so a failed or empty fetch keeps the
     * earlier title, which is null until the first successful fetch.
     */
    public String title;
    public PullToRefreshLayout pullToRefreshLayout;
    public LinearLayout loadingLayout;
    public Runnable backgroundTask;
    public League league;

    /**
     * Runs on the UI thread after each fetch. It replaces a null or empty result with a fresh
     * empty list, so the adapter always gets a non-null list. It then shows the list (and its
     * empty view when there are no rows), hides the loading layout, ends the pull-to-refresh
     * spinner and pushes the title to the activity.
     */
    public Runnable updateListTask = new Runnable() {
        @Override
        public void run() {
            if(matchups == null || matchups.size() == 0){
                matchups = new ArrayList<Matchup>();
            }

            scheduleAdapter = new ScheduleAdapter(getActivity(), R.layout.item_nfl_schedule, matchups);
            setListAdapter(scheduleAdapter);

            if (getListView() != null) {
                // loadScoresInBackground hid the empty view, so this is the only place it comes
                // back, and only when the fetch produced no rows.
                if (getListView().getAdapter().isEmpty()) {
                    // If the list is empty, show the empty view.
                    getListView().getEmptyView().setVisibility(View.VISIBLE);
                }

                getListView().setVisibility(View.VISIBLE);
                loadingLayout.setVisibility(LinearLayout.GONE);
                pullToRefreshLayout.setRefreshComplete();

                refreshTitle();
            }
        }
    };

    public class ScheduleAdapter extends ArrayAdapter<Matchup>{
        public List<Matchup> matchups;

        public ScheduleAdapter(Context context, int layoutResourceId, List<Matchup> matchups){
            super(context, layoutResourceId, matchups);
            this.matchups = matchups;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A recycled row may be passed in, so every text below is set again and no values are
            // left over from the row's previous matchup.
            View row = convertView;

            if(row == null){
                LayoutInflater inflater = ((LayoutInflater)getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE));
                row = inflater.inflate(R.layout.item_nfl_schedule, null);
            }

            Matchup matchup = matchups.get(position);

            if(matchup != null){
                TextView txtAwayTeam = (TextView)row.findViewById(R.id.txtAwayTeam);
                TextView txtAwayScore = (TextView)row.findViewById(R.id.txtAwayScore);
                TextView txtHomeTeam = (TextView)row.findViewById(R.id.txtHomeTeam);
                TextView txtHomeScore = (TextView)row.findViewById(R.id.txtHomeScore);
                TextView txtTimeDetail = (TextView)row.findViewById(R.id.txtTimeDetail);

                txtTimeDetail.setTypeface(FontService.getInstance(getActivity()).getFont(FontService.FontName.Rokkitt));

                // Scores are shown only when both sides have a non-empty score string; both
                // strings must then be integers, because Integer.parseInt throws on anything else.
                if(!matchup.getAwayTeam().getScore().equals("") && !matchup.getHomeTeam().getScore().equals("")) {
                    int awayScore = Integer.parseInt(matchup.getAwayTeam().getScore());
                    int homeScore = Integer.parseInt(matchup.getHomeTeam().getScore());

                    // The higher score makes that team's name and score bold and leaves the other
                    // side regular. For example, away 24 and home 17 takes this branch; a tie
                    // falls through to all regular.
                    if (awayScore > homeScore) {
                        txtAwayTeam.setTypeface(FontService.getInstance(getActivity()).getFont(FontService.FontName.RokkittBold));
                        txtAwayScore.setTypeface(FontService.getInstance(getActivity()).getFont(FontService.FontName.RokkittBold));
                        txtHomeTeam.setTypeface(FontService.getInstance(getActivity()).getFont(FontService.FontName.Rokkitt));
                        txtHomeScore.setTypeface(FontService.getInstance(getActivity()).getFont(FontService.FontName.Rokkitt));

                    } else if (homeScore > awayScore) {
                        txtAwayTeam.setTypeface(FontService.getInstance(getActivity()).getFont(FontService.FontName.Rokkitt));
                        txtAwayScore.setTypeface(FontService.getInstance(getActivity()).getFont(FontService.FontName.Rokkitt));
                        txtHomeTeam.setTypeface(FontService.getInstance(getActivity()).getFont(FontService.FontName.RokkittBold));
                        txtHomeScore.setTypeface(FontService.getInstance(getActivity()).getFont(FontService.FontName.RokkittBold));

                    } else {
                        txtAwayTeam.setTypeface(FontService.getInstance(getActivity()).getFont(FontService.FontName.Rokkitt));
                        txtAwayScore.setTypeface(FontService.getInstance(getActivity()).getFont(FontService.FontName.Rokkitt));
                        txtHomeTeam.setTypeface(FontService.getInstance(getActivity()).getFont(FontService.FontName.Rokkitt));
                        txtHomeScore.setTypeface(FontService.getInstance(getActivity()).getFont(FontService.FontName.Rokkitt));
                    }

                    txtAwayTeam.setText(Helper.convertShortNameToFullName(matchup.getAwayTeam().getId()));
                    txtHomeTeam.setText(Helper.convertShortNameToFullName(matchup.getHomeTeam().getId()));
                    txtAwayScore.setText(String.valueOf(awayScore));
                    txtHomeScore.setText(String.valueOf(homeScore));

                }else{
                    txtAwayTeam.setTypeface(FontService.getInstance(getActivity()).getFont(FontService.FontName.Rokkitt));
                    txtAwayTeam.setText(Helper.convertShortNameToFullName(matchup.getAwayTeam().getId()));
                    txtHomeTeam.setTypeface(FontService.getInstance(getActivity()).getFont(FontService.FontName.Rokkitt));
                    txtHomeTeam.setText(Helper.convertShortNameToFullName(matchup.getHomeTeam().getId()));
                    txtAwayScore.setText("");
                    txtHomeScore.setText("");
                }

                if(txtTimeDetail != null){
                    String remaining = Helper.convertGameSecondRemaining(matchup);

                    // This exact clock text is treated as a game that has not started, so the
                    // formatted kickoff time is shown instead; any other clock text is shown as
                    // returned.
                    if(remaining.equals("1st Qtr - 15:00")) {
                        remaining = Helper.convertFromTimestamp(matchup.getKickoff());
                        txtTimeDetail.setText(remaining);
                    }else{
                        txtTimeDetail.setText(remaining);
                    }
                }
            }

            return row;
        }
    }

    /**
     * Runs on the worker thread started by loadScoresInBackground. It is synchronized so that
     * overlapping refreshes on this fragment fetch one at a time and don't interleave their writes
     * to matchups and title.
     */
    public final synchronized void fetchScores(String week){
        // Get all NFL Matchups for the specified week
        try {
            matchups = new LeagueService().getLiveNflScores(this.league, week);

        } catch (Exception ex) {
            // Non-network exceptions produce no message. Either way, matchups keeps its earlier
            // value and the list is still rebuilt below.
            if (Helper.isNetworkException(ex))
                Helper.showNetworkExceptionToast(getActivity());
        }

        // Title is the app name plus the week of the first matchup, e.g. week 5 gives
        // "MFL 2020 - Week 5".
        if(matchups != null && matchups.size() > 0 && getActivity() != null) {
            title = Constants.AppName + " - Week " + matchups.get(0).getWeek();
        }

        // Enqueue the action to update the UI
        if(isAdded() && getActivity() != null) {
            // The fragment may have been detached while the network call ran; in that case there
            // is no activity to post to, and the update is skipped.
            getActivity().runOnUiThread(updateListTask);
        }
    }

    public final void showWeekMenu(){
        // Launch the context menu
        registerForContextMenu(this.getListView());
        getActivity().openContextMenu(getListView());
    }

    /**
     * Gets the scores in the background.
     */
    public final void loadScoresInBackground(final String week) {
        // week is captured as a final parameter, so changing the week field later does not alter a
        // fetch that has already started.
        backgroundTask = new Runnable() {
            @Override
            public void run() {
                fetchScores(week);
            }
        };

        Thread thread = new Thread(null, backgroundTask, "MagentoBackground");
        thread.start();

        // These changes run on the calling UI thread after the worker starts. The worker reaches
        // the UI only through runOnUiThread, so updateListTask is queued behind this call and
        // cannot show the list before it is hidden here.
        getListView().setVisibility(View.GONE);
        getListView().getEmptyView().setVisibility(View.GONE);
        loadingLayout.setVisibility(LinearLayout.VISIBLE);
    }

    public final void refreshTitle(){
        getActivity().setTitle(title);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        setHasOptionsMenu(true);
        this.registerForContextMenu(this.getListView());

        week = String.valueOf(Constants.CurrentNflWeek);
        league = (League)getArguments().getSerializable("League");

        if(this.getActivity() != null  && this.getActivity().getActionBar() != null)
            this.getActivity().getActionBar().setTitle("NFL - Week " + week);

        // Set up pull-to-refresh on the list
        ActionBarPullToRefresh.from(getActivity())
                .theseChildrenArePullable(android.R.id.list)
                .listener(new OnRefreshListener() {
                    @Override
                    public void onRefreshStarted(View view) {
                        // Reads the week field at the moment of the pull, so a refresh reloads the
                        // week last chosen from the context menu rather than the starting week.
                        loadScoresInBackground(week);
                    }
                })
                .setup(pullToRefreshLayout);

        loadScoresInBackground(this.week);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_nfl_schedule, null);

        loadingLayout = (LinearLayout)rootView.findViewById(R.id.layLoading);
        pullToRefreshLayout = (PullToRefreshLayout)rootView.findViewById(R.id.layPullToRefresh);

        return rootView;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch(item.getItemId()){
            case R.id.itSelectWeek:
                showWeekMenu();
                return true;

            case android.R.id.home:
                // Close the activity
                getActivity().finish();
                return true;

            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu_nfl_schedule, menu);
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        menu.setHeaderTitle("Select Week");
        menu.add(0, 0, 0, "Week 1");       //groupId, itemId, order, title
        menu.add(0, 1, 0, "Week 2");       //groupId, itemId, order, title
        menu.add(0, 2, 0, "Week 3");
        menu.add(0, 3, 0, "Week 4");
        menu.add(0, 4, 0, "Week 5");
        menu.add(0, 5, 0, "Week 6");
        menu.add(0, 6, 0, "Week 7");
        menu.add(0, 7, 0, "Week 8");
        menu.add(0, 8, 0, "Week 9");
        menu.add(0, 9, 0, "Week 10");
        menu.add(0, 10, 0, "Week 11");
        menu.add(0, 11, 0, "Week 12");
        menu.add(0, 12, 0, "Week 13");
        menu.add(0, 13, 0, "Week 14");
        menu.add(0, 14, 0, "Week 15");
        menu.add(0, 15, 0, "Week 16");
        menu.add(0, 16, 0, "Week 17");
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case 0:
                week = "1";
                break;

            case 1:
                week = "2";
                break;

            case 2:
                week = "3";
                break;

            case 3:
                week = "4";
                break;

            case 4:
                week = "5";
                break;

            case 5:
                week = "6";
                break;

            case 6:
                week = "7";
                break;

            case 7:
                week = "8";
                break;

            case 8:
                week = "9";
                break;

            case 9:
                week = "10";
                break;

            case 10:
                week = "11";
                break;

            case 11:
                week = "12";
                break;

            case 12:
                week = "13";
                break;

            case 13:
                week = "14";
                break;

            case 14:
                week = "15";
                break;

            case 15:
                week = "16";
                break;

            case 16:
                week = "17";
                break;
        }

        getActivity().getActionBar().setTitle("Live NFL Scores - Week " + week);

        // The list stays hidden and the loading layout stays visible until updateListTask runs for
        // the newly chosen week.
        loadScoresInBackground(week);

        return super.onContextItemSelected(item);
    }
}
