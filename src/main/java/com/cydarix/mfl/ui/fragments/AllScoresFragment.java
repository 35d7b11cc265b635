/*
 * For each league stored on the device, shows the user's own franchise score card for one week,
 * with head-to-head details when a live matchup exists. loadScores starts a background thread that
 * runs fetchLiveScores. That method rebuilds the shared matchups list from LeagueService calls and
 * then posts updateUiTask, which wraps the list in a new ScoresAdapter on the UI thread.
 * Pull-to-refresh, onResume and the week picker all go through loadScores, and its flag only
 * decides whether the list is swapped for the loading layout while the data loads. Tapping a row
 * opens MatchupActivity with the chosen week, the row's league and its matchup.
 */
package com.cydarix.mfl.ui.fragments;

import android.app.AlertDialog;
import android.app.ListFragment;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.drawerlayout.widget.DrawerLayout;

import com.cydarix.mfl.R;
import com.cydarix.mfl.data.LeagueRepository;
import com.cydarix.mfl.models.Franchise;
import com.cydarix.mfl.models.League;
import com.cydarix.mfl.models.Matchup;
import com.cydarix.mfl.services.LeagueService;
import com.cydarix.mfl.ui.activities.MatchupActivity;
import com.cydarix.mfl.utilities.Constants;
import com.cydarix.mfl.utilities.ExceptionHelper;
import com.cydarix.mfl.utilities.FontService;
import com.cydarix.mfl.utilities.Helper;

import java.util.ArrayList;
import java.util.List;

import uk.co.senab.actionbarpulltorefresh.library.ActionBarPullToRefresh;
import uk.co.senab.actionbarpulltorefresh.library.PullToRefreshLayout;
import uk.co.senab.actionbarpulltorefresh.library.listeners.OnRefreshListener;

public class AllScoresFragment
    extends ListFragment
{
    private PullToRefreshLayout pullToRefreshLayout;
    /**
     * This is a 1-based week number. It starts at Constants.CurrentNflWeek and is changed only by
     * showWeekPicker, and every load and every matchup tap use it.
     */
    private int week;
    private Runnable loadTask;
    /**
     * fetchLiveScores writes this on a background thread and the UI thread reads it. Each fetch
     * assigns a new list instead of clearing the old one.
     */
    private List<Matchup> matchups;
    private List<League> leagues;
    private LinearLayout loadingLayout;
    private ScoresAdapter scoresAdapter;
    private View rootView;

    private Runnable updateUiTask = new Runnable()
    {
        // This always builds a fresh adapter over the current matchups list, so the rows shown are
        // whatever the most recent fetch gathered.
        public void run()
        {
            // matchups can still be null here if the fetch failed before its first assignment, for
            // example when the service could not be built on the first load.
            if(matchups == null)
            {
                matchups = new ArrayList<Matchup>();
            }

            scoresAdapter = new ScoresAdapter(getActivity(), R.layout.item_live_all_scores, matchups);
            setListAdapter(scoresAdapter);

            // The list adapter is set even when the fragment is not visible, but the views are
            // only switched back when it is visible.
            if(isVisible() && getListView() != null)
            {
                // The empty view is only shown here, never hidden. loadScores hides it at the
                // start of each load, so a stale empty message does not stay up.
                if(getListView().getAdapter().isEmpty())
                {
                    getListView().getEmptyView().setVisibility(View.VISIBLE);
                }

                getListView().setVisibility(View.VISIBLE);
                loadingLayout.setVisibility(View.GONE);
                // This ends the pull-to-refresh indicator that either a pull or onResume started.
                pullToRefreshLayout.setRefreshComplete();
            }
        }
    };

    private Runnable errorTask = new Runnable()
    {
        public void run()
        {
            // This runs only for network errors while the fragment is visible. It shows the toast
            // and then finishes the host activity.
            getListView().setVisibility(View.VISIBLE);
            getListView().getEmptyView().setVisibility(View.VISIBLE);
            loadingLayout.setVisibility(View.GONE);
            Toast.makeText(getActivity(), Constants.NetworkError, Toast.LENGTH_LONG).show();
            getActivity().finish();
        }
    };
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater)
    {
        inflater.inflate(R.menu.menu_live_scores, menu);
    }

    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle)
    {
        // The loading layout and refresh layout are looked up once here and are used by every
        // later load.
        rootView = layoutInflater.inflate(R.layout.fragment_live_scores, null);
        loadingLayout = (LinearLayout) rootView.findViewById(R.id.layLoading);
        pullToRefreshLayout = (PullToRefreshLayout) rootView.findViewById(R.id.layPullToRefresh);
        return rootView;
    }

    public void onActivityCreated(Bundle bundle)
    {
        super.onActivityCreated(bundle);

        if(getActivity() != null && getActivity().getActionBar() != null)
        {
            getActivity().getActionBar().setTitle("My MFL Scores");
        }

        setHasOptionsMenu(true);
        // This registers the list for a context menu, so it must come after the ListFragment's
        // list exists, which onActivityCreated guarantees.
        registerForContextMenu(getListView());

        week = Constants.CurrentNflWeek;

        // Only android.R.id.list is made pullable. A pull reloads without the full-screen loader,
        // so the old rows stay visible under the library's refresh bar.
        ActionBarPullToRefresh.from(getActivity())
                .theseChildrenArePullable(android.R.id.list)
                .listener(new OnRefreshListener() {
                    @Override
                    public void onRefreshStarted(View view) {
                        loadScores(false);
                    }
                })
                .setup(pullToRefreshLayout);

        ListView listView = getListView();
        listView.setTextFilterEnabled(true);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long arg3)
            {
                Matchup matchup;
                League league;
                Intent intent;

                // The tapped row comes from the adapter on screen, since a refresh may already
                // have started a new matchups list.
                if(matchups != null && matchups.size() > 0)
                {
                    // The clicked position indexes the adapter. The matchup's league id was set in
                    // fetchLiveScores, and that id is how the repository finds the full League for
                    // the activity.
                    matchup = scoresAdapter.getItem(position);

                    LeagueRepository repository = new LeagueRepository(getActivity());
                    league = repository.getLeague(matchup.getLeagueId());

                    intent = new Intent(getActivity(), MatchupActivity.class);
                    intent.putExtra("Week", week);
                    intent.putExtra("League", league);
                    intent.putExtra("Matchup", matchup);
                    startActivity(intent);
                }
            }
        });
    }

    public boolean onOptionsItemSelected(MenuItem menuItem)
    {
        switch(menuItem.getItemId())
        {
            case R.id.itWeek:
            {
                showWeekPicker();
                return true;
            }
            default:
            {
                return super.onOptionsItemSelected(menuItem);
            }
        }
    }

    public void onResume()
    {
        super.onResume();

        DrawerLayout drawerLayout;
        LinearLayout drawerFrame;

        drawerLayout = (DrawerLayout) getActivity().findViewById(R.id.drawer_layout);
        drawerFrame = (LinearLayout) getActivity().findViewById(R.id.layDrawer);

        // If the navigation drawer is open on resume, the list is swapped for the loading layout.
        // Otherwise the pull-to-refresh bar is shown over the existing list. A reload happens on
        // every resume either way.
        if(drawerLayout != null && drawerFrame != null && drawerLayout.isDrawerOpen(drawerFrame))
        {
            loadScores(true);
        }
        else
        {
            if (pullToRefreshLayout != null) {
                pullToRefreshLayout.setRefreshing(true);
            }

            loadScores(false);
        }
    }

    /**
     * The method is synchronized on the fragment, so overlapping loads from pulls, resumes or week
     * picks run one after another instead of interleaving their service calls.
     */
    private synchronized void fetchLiveScores()
    {
        LeagueService service;
        List<Matchup> liveMatchups;
        List<Franchise> franchises;
        List<Franchise> franchiseRecords;
        Matchup customMatchup;

        try
        {
            service = new LeagueService();
            // A new list is assigned before any network call, so a failure partway through leaves
            // only the entries gathered so far.
            matchups = new ArrayList<Matchup>();

            LeagueRepository repository = new LeagueRepository(getActivity());
            leagues = repository.getLeagues();

            for(League league : leagues)
            {
                // This makes two service calls for each league: the week's live scores and the
                // standings. A null live result sends the league to the single-team path below.
                liveMatchups = service.getMflLiveScores(getActivity(), league, week);
                franchiseRecords = service.getMflStandings(league);

                if(liveMatchups != null)
                {
                    for(Matchup matchup : liveMatchups)
                    {
                        // The standings supply the name and the win, loss and draw record. A
                        // franchise is matched by id on the away side, which may be null, and on
                        // the home side.
                        for(Franchise franchise : franchiseRecords)
                        {
                            if(matchup.getAwayFranchise() != null && matchup.getAwayFranchise().getId().equals(franchise.getId()))
                            {
                                matchup.getAwayFranchise().setName(franchise.getName());
                                matchup.getAwayFranchise().setWins(franchise.getWins());
                                matchup.getAwayFranchise().setLosses(franchise.getLosses());
                                matchup.getAwayFranchise().setDraws(franchise.getDraws());
                            }

                            if(matchup.getHomeFranchise().getId().equals(franchise.getId()))
                            {
                                matchup.getHomeFranchise().setName(franchise.getName());
                                matchup.getHomeFranchise().setWins(franchise.getWins());
                                matchup.getHomeFranchise().setLosses(franchise.getLosses());
                                matchup.getHomeFranchise().setDraws(franchise.getDraws());
                            }
                        }

                        // Only the matchup that includes the user's franchise for this league is
                        // kept. For example, with franchise id "0003", home "0001" against away
                        // "0003" is kept and the other pairings are dropped. The league name and
                        // id set here drive the row header and the tap lookup.
                        if(matchup.getHomeFranchise().getId().equals(league.getFranchiseId()) || (matchup.getAwayFranchise() != null && matchup.getAwayFranchise().getId().equals(league.getFranchiseId())))
                        {
                            matchup.setLeagueName(league.getName());
                            matchup.setLeagueId(league.getId());

                            matchups.add(matchup);
                        }
                    }
                }
                else
                {
                    // No live matchups: build a single-team entry for the user's own franchise
                    franchises = service.getMflFranchises(getActivity(), league, week);

                    // This builds one Matchup with only a home side. It takes live data from the
                    // franchise list and the record from the standings entry with the same user
                    // franchise id.
                    for(Franchise franchise : franchises)
                    {
                        for(Franchise franchiseRecord
                                : franchiseRecords)
                        {
                            if(franchise.getId().equals(league.getFranchiseId()) && franchiseRecord.getId().equals(league.getFranchiseId()))
                            {
                                customMatchup = new Matchup();
                                customMatchup.setHomeFranchise(franchise);
                                // The display name comes from Helper.getFranchise on the league,
                                // not from the standings entry.
                                customMatchup.getHomeFranchise().setName(Helper.getFranchise(league, league.getFranchiseId()).getName());
                                customMatchup.getHomeFranchise().setWins(franchiseRecord.getWins());
                                customMatchup.getHomeFranchise().setLosses(franchiseRecord.getLosses());
                                customMatchup.getHomeFranchise().setDraws(franchiseRecord.getDraws());
                                customMatchup.setLeagueName(league.getName());
                                customMatchup.setLeagueId(league.getId());

                                matchups.add(customMatchup);
                                // break leaves only the standings loop. The outer loop goes on, so
                                // each franchise entry whose id matches adds one card.
                                break;
                            }
                        }
                    }
                }
            }
        }
        catch(Exception ex)
        {
            // Any exception stops the remaining leagues. errorTask is posted only for network
            // errors and only while the fragment is visible and attached.
            if(isVisible() && ExceptionHelper.isNetworkException(ex) && getActivity() != null)
            {
                getActivity().runOnUiThread(errorTask);
            }
        }

        // updateUiTask is posted even after an error, so whatever partial list was built still
        // gets shown, and it is queued after errorTask.
        if(isAdded() && getActivity() != null)
        {
            getActivity().runOnUiThread(updateUiTask);
        }
    }

    private void showWeekPicker()
    {
        final CharSequence[] weeks = {"Week 1", "Week 2", "Week 3", "Week 4", "Week 5", "Week 6", "Week 7", "Week 8", "Week 9",
        "Week 10", "Week 11", "Week 12", "Week 13", "Week 14", "Week 15", "Week 16", "Week 17", "Week 18", "Week 19", "Week 20", "Week 21"};

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle("Select Week");
        builder.setItems(weeks, new DialogInterface.OnClickListener()
        {
            public void onClick(DialogInterface dialog, int item)
            {
                // The "Week " prefix is removed from the label, so "Week 12" becomes 12, which is
                // the same as item + 1. The new week then reloads with the full loader.
                week = Integer.parseInt(weeks[item].toString().replace("Week ", ""));
                loadScores(true);
            }
        }).show();
    }
    /**
     * Each call starts its own thread and replaces loadTask. The view changes after thread.start()
     * run on the caller's thread and are undone by updateUiTask.
     */
    private void loadScores(boolean showLoader)
    {
        loadTask = new Runnable()
        {
            public void run()
            {
                try
                {
                    fetchLiveScores();
                }
                catch(Exception ex)
                {
                    // Only network exceptions that escape fetchLiveScores get the toast here. Any
                    // other exception is dropped and the thread ends.
                    if(Helper.isNetworkException(ex))
                    {
                        Helper.showNetworkExceptionToast(getActivity());
                    }
                }
            }
        };

        Thread thread = new Thread(null, loadTask, "MagentoBackground");
        thread.start();

        getListView().getEmptyView().setVisibility(View.GONE);

        // When showLoader is true, the list is hidden and the loading layout shown until
        // updateUiTask reverses it. When false, the list stays as it was during the load.
        if(showLoader)
        {
            getListView().setVisibility(View.GONE);
            loadingLayout.setVisibility(View.VISIBLE);
        }
    }

    private class ScoresAdapter extends ArrayAdapter<Matchup>
    {
        /**
         * This holds the same list reference updateUiTask passed in, so getView reads the rows
         * straight from the fetched matchups.
         */
        private List<Matchup> matchups;

        public ScoresAdapter(Context context, int id, List<Matchup> list)
        {
            super(context, id, list);
            matchups = list;
        }

        /**
         * A new row is inflated on every call and convertView is not reused. The layout depends on
         * whether the matchup has an away franchise, and single-team cards from fetchLiveScores
         * have none.
         */
        public View getView(final int position, View convertView, ViewGroup parent)
        {
            View view;
            Matchup matchup = matchups.get(position);
            LayoutInflater vi = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            if(matchup.getAwayFranchise() != null)
            {
                view = vi.inflate(R.layout.item_live_all_scores, null);
            }
            else
            {
                view = vi.inflate(R.layout.item_live_all_scores_no_matchup, null);
            }

            if(matchup != null)
            {
                TextView txtLeagueName = (TextView) view.findViewById(R.id.txtLeagueName);
                TextView txtHomeTeam = (TextView) view.findViewById(R.id.txtHomeTeam);
                TextView txtHomeDetail = (TextView) view.findViewById(R.id.txtHomeDetail);
                TextView txtHomeScore = (TextView) view.findViewById(R.id.txtHomeScore);
                TextView txtAwayTeam = (TextView) view.findViewById(R.id.txtAwayTeam);
                TextView txtAwayDetail = (TextView) view.findViewById(R.id.txtAwayDetail);
                TextView txtAwayScore = (TextView) view.findViewById(R.id.txtAwayScore);

                txtLeagueName.setText(matchup.getLeagueName());
                txtLeagueName.setTypeface(FontService.getInstance(getActivity()).getFont(FontService.FontName.Rokkitt));
                txtHomeDetail.setTypeface(FontService.getInstance(getActivity()).getFont(FontService.FontName.Rokkitt));
                txtHomeTeam.setText(Helper.toHtml(matchup.getHomeFranchise().getName()));
                txtHomeScore.setText(matchup.getHomeFranchise().getScore());

                // A draw count that is null, empty or "0" leaves draws out. With wins 5, losses 3
                // and draws "0", the text starts "5 - 3 record, ". With draws "1", it starts "5 -
                // 3 - 1 record, ".
                String recordDesc = "";

                if(Helper.isNullOrEmpty(matchup.getHomeFranchise().getDraws()) || matchup.getHomeFranchise().getDraws().equals("0"))
                {
                    recordDesc = String.format("%s - %s record, ", matchup.getHomeFranchise().getWins(), matchup.getHomeFranchise().getLosses());
                }
                else
                {
                    recordDesc = String.format("%s - %s - %s record, ", matchup.getHomeFranchise().getWins(),
                            matchup.getHomeFranchise().getLosses(), matchup.getHomeFranchise().getDraws());
                }

                // The players-playing and yet-to-play counts follow the record, giving for example
                // "5 - 3 record, 4 active, 2 to play".
                String homeMiscDesc = recordDesc + matchup.getHomeFranchise().getPlayersCurrentlyPlaying() + " active, "
                        + matchup.getHomeFranchise().getPlayersYetToPlay() + " to play";

                txtHomeDetail.setText(homeMiscDesc);

                if(matchup.getAwayFranchise() != null)
                {
                    txtAwayDetail.setTypeface(FontService.getInstance(getActivity()).getFont(FontService.FontName.Rokkitt));
                    txtAwayTeam.setText(Helper.toHtml(matchup.getAwayFranchise().getName()));
                    txtAwayScore.setText(matchup.getAwayFranchise().getScore());

                    if(Helper.isNullOrEmpty(matchup.getAwayFranchise().getDraws()) || matchup.getAwayFranchise().getDraws().equals("0"))
                    {
                        recordDesc = String.format("%s - %s record, ", matchup.getAwayFranchise().getWins(), matchup.getAwayFranchise().getLosses());
                    }
                    else
                    {
                        recordDesc = String.format("%s - %s - %s record, ", matchup.getAwayFranchise().getWins(),
                                matchup.getAwayFranchise().getLosses(), matchup.getAwayFranchise().getDraws());
                    }

                    String awayMiscDesc = recordDesc + matchup.getAwayFranchise().getPlayersCurrentlyPlaying() + " active, "
                            + matchup.getAwayFranchise().getPlayersYetToPlay() + " to play";

                    txtAwayDetail.setText(awayMiscDesc);

                    // Bold the leading team's name and score
                    if(Double.parseDouble(matchup.getHomeFranchise().getScore()) > Double.parseDouble(matchup.getAwayFranchise().getScore()))
                    {
                        // The scores are compared as doubles. For home "98.5" against away
                        // "102.0", the second branch makes the away name and score bold and sets
                        // the home side to the regular face. A tie sets all four to regular.
                        txtAwayTeam.setTypeface(FontService.getInstance(getActivity()).getFont(FontService.FontName.Rokkitt));
                        txtAwayScore.setTypeface(FontService.getInstance(getActivity()).getFont(FontService.FontName.Rokkitt));
                        txtHomeTeam.setTypeface(FontService.getInstance(getActivity()).getFont(FontService.FontName.RokkittBold));
                        txtHomeScore.setTypeface(FontService.getInstance(getActivity()).getFont(FontService.FontName.RokkittBold));
                    }
                    else if(Double.parseDouble(matchup.getAwayFranchise().getScore()) > Double.parseDouble(matchup.getHomeFranchise().getScore()))
                    {
                        txtAwayTeam.setTypeface(FontService.getInstance(getActivity()).getFont(FontService.FontName.RokkittBold));
                        txtAwayScore.setTypeface(FontService.getInstance(getActivity()).getFont(FontService.FontName.RokkittBold));
                        txtHomeTeam.setTypeface(FontService.getInstance(getActivity()).getFont(FontService.FontName.Rokkitt));
                        txtHomeScore.setTypeface(FontService.getInstance(getActivity()).getFont(FontService.FontName.Rokkitt));
                    }
                    else if(Double.parseDouble(matchup.getHomeFranchise().getScore()) == Double.parseDouble(matchup.getAwayFranchise().getScore()))
                    {
                        txtAwayTeam.setTypeface(FontService.getInstance(getActivity()).getFont(FontService.FontName.Rokkitt));
                        txtAwayScore.setTypeface(FontService.getInstance(getActivity()).getFont(FontService.FontName.Rokkitt));
                        txtHomeTeam.setTypeface(FontService.getInstance(getActivity()).getFont(FontService.FontName.Rokkitt));
                        txtHomeScore.setTypeface(FontService.getInstance(getActivity()).getFont(FontService.FontName.Rokkitt));
                    }
                }
                else
                {
                    // A single-team card has no opponent to compare with, so its home name and
                    // score always use the regular face.
                    txtHomeTeam.setTypeface(FontService.getInstance(getActivity()).getFont(FontService.FontName.Rokkitt));
                    txtHomeScore.setTypeface(FontService.getInstance(getActivity()).getFont(FontService.FontName.Rokkitt));
                }
            }

            return view;
        }
    }
}
