/*
 * Shows a league's fantasy scoreboard for one week as a list, reading the League from the fragment
 * arguments and starting at Constants.CurrentNflWeek. Each load, whether the first, a
 * pull-to-refresh or a week picked from the menu, goes through reloadWeek or refreshScores, which
 * start a worker thread running fetchLiveScores. That method fetches standings and live scores, or
 * falls back to one row per franchise, then copies names and records from the standings onto each
 * row. It posts scoresLoadedRunnable to the UI thread, which wraps the result in a fresh
 * MatchupAdapter. The fields matchups, week and weekTitle are shared: the worker thread writes
 * them and the UI thread reads them.
 */
package com.cydarix.mfl.ui.fragments;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ListFragment;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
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

import com.cydarix.mfl.R;
import com.cydarix.mfl.models.Franchise;
import com.cydarix.mfl.models.League;
import com.cydarix.mfl.models.Matchup;
import com.cydarix.mfl.services.LeagueService;
import com.cydarix.mfl.ui.activities.MatchupActivity;
import com.cydarix.mfl.utilities.Constants;
import com.cydarix.mfl.utilities.ExceptionHelper;
import com.cydarix.mfl.utilities.FontService;
import com.cydarix.mfl.utilities.FontService.FontName;
import com.cydarix.mfl.utilities.Helper;

import java.util.ArrayList;
import java.util.List;

import uk.co.senab.actionbarpulltorefresh.library.ActionBarPullToRefresh;
import uk.co.senab.actionbarpulltorefresh.library.PullToRefreshLayout;
import uk.co.senab.actionbarpulltorefresh.library.listeners.OnRefreshListener;

public class LiveScoresFragment extends ListFragment
{
  /**
   * Replaced by each successful fetch, never edited in place; scoresLoadedRunnable wraps whatever
   * list it holds in a new adapter.
   */
  private List<Matchup>                 matchups  = new ArrayList<Matchup>();
  /**
   * Null until the first load posts scoresLoadedRunnable; before then the list has no rows to
   * click, so launchMatchupActivity is not reached.
   */
  private MatchupAdapter                adapter;
  private View                          rootView;
  private LinearLayout                  loadingLayout;
  private PullToRefreshLayout           pullToRefreshLayout;
  private League                        league;
  /**
   * Week being fetched and shown: the current week at start, or 1 to 21 from the week picker.
   */
  protected int                         week;
  /**
   * Set only when a fetch yields at least one matchup; otherwise it keeps its earlier value, or
   * stays null before any such fetch.
   */
  private String                        weekTitle;
  /**
   * Overwritten on every refresh; each refresh starts its own thread with the new runnable.
   */
  private Runnable                      scoresTask;

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
  {
    this.rootView = inflater.inflate(R.layout.fragment_live_scores, null);
    // Both layouts are kept as fields so the UI-thread runnables can toggle the spinner and end
    // the pull-to-refresh state.
    this.loadingLayout = (LinearLayout) rootView.findViewById(R.id.layLoading);
    this.pullToRefreshLayout = (PullToRefreshLayout) rootView.findViewById(R.id.layPullToRefresh);

    return rootView;
  }

  @Override
  public void onActivityCreated(Bundle savedInstanceState)
  {
    super.onActivityCreated(savedInstanceState);
    setHasOptionsMenu(true);

    // The fragment must be created with arguments holding a Serializable League under "League";
    // with no arguments set, getArguments() returns null and this line throws.
    this.league = (League) getArguments().getSerializable("League");
    registerForContextMenu(getListView());

    this.week = Constants.CurrentNflWeek;

    // Set up the pull to refresh layout.
    ActionBarPullToRefresh.from(getActivity()).theseChildrenArePullable(android.R.id.list).listener(new OnRefreshListener()
    {
      @Override
      public void onRefreshStarted(View view)
      {
        // Passing false leaves the current rows on screen while the fetch runs;
        // scoresLoadedRunnable later calls setRefreshComplete to end the gesture.
        refreshScores(false);
      }
    }).setup(pullToRefreshLayout);

    final ListView listView = getListView();
    listView.setTextFilterEnabled(true);
    listView.setOnItemClickListener(new AdapterView.OnItemClickListener()
    {
      @Override
      public void onItemClick(AdapterView<?> parent, View clickedView, int position, long id)
      {
        // The position indexes the adapter's rows, which launchMatchupActivity reads back.
        launchMatchupActivity(position);
      }
    });

    // First load of the week set above, with the full-screen loading layout.
    reloadWeek();
  }

  @Override
  public void onCreateOptionsMenu(Menu menu, MenuInflater menuInflater)
  {
    menuInflater.inflate(R.menu.menu_live_scores, menu);
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item)
  {
    int itemId = item.getItemId();
    // The week item opens the picker; the home button finishes the host activity instead of
    // navigating elsewhere.
    if (itemId == R.id.itWeek)
    {
      showWeekPicker();
      return true;
    }
    else if (itemId == android.R.id.home)
    {
      getActivity().finish();
      return true;
    }

    return super.onOptionsItemSelected(item);
  }

  /**
   * Puts "Week N - Live Scores" in the action bar, for example "Week 7 - Live Scores", then
   * reloads with the loading layout. It runs on creation and after each week choice.
   */
  private void reloadWeek()
  {
    if (getActivity() != null && getActivity().getActionBar() != null)
    {
      getActivity().getActionBar().setDisplayHomeAsUpEnabled(true);
      getActivity().getActionBar().setDisplayShowTitleEnabled(true);
      getActivity().getActionBar().setTitle("Week " + week + " - Live Scores");
    }

    refreshScores(true);
  }

  /**
   * Starts a new thread on every call without stopping earlier ones; overlapping fetches wait on
   * the lock of the synchronized fetchLiveScores. True hides the list behind the loading layout,
   * false keeps the list showing.
   */
  private void refreshScores(boolean showLoadingLayout)
  {
    scoresTask = new Runnable()
    {
      @Override
      public void run()
      {
        try
        {
          fetchLiveScores();
        }
        catch (Exception e)
        {
          // Only exceptions that escape fetchLiveScores's own handler reach here, and non-network
          // ones are dropped silently.
          if (Helper.isNetworkException(e))
            Helper.showNetworkExceptionToast(getActivity());
        }
      }
    };
    Thread thrd = new Thread(null, scoresTask, "MagentoBackground");
    thrd.start();

    // This caller runs on the UI thread, so results the worker posts with runOnUiThread cannot run
    // until this method returns. The empty view is hidden during the load and scoresLoadedRunnable
    // shows it again if no rows arrive.
    getListView().getEmptyView().setVisibility(View.GONE);
    if (showLoadingLayout)
    {
      getListView().setVisibility(View.GONE);
      loadingLayout.setVisibility(View.VISIBLE);
    }
  }

  /**
   * Runs on the worker thread started by refreshScores, so it touches no views and hands its
   * results to the UI thread via runOnUiThread. It replaces the matchups field rather than editing
   * the list, so an adapter built earlier keeps its own rows. One fetch runs at a time, so a later
   * refresh or week change finishes last.
   */
  private synchronized void fetchLiveScores()
  {
    try
    {
      LeagueService service = new LeagueService();
      // If this call throws, matchups keeps the previous fetch's list, which scoresLoadedRunnable
      // then shows again.
      List<Franchise> mflStandings = service.getMflStandings(league); // Needed for team names

      // Try and get Live Scores
      matchups = service.getMflLiveScores(getActivity(), league, this.week);

      if (matchups == null)
      {
        // No live scores: fall back to listing the franchises on their own
        List<Franchise> mflFranchises = service.getMflFranchises(getActivity(), league, this.week);
        matchups = new ArrayList<Matchup>();
        for (Franchise f : mflFranchises)
        {
          // These rows have no away franchise, so getView draws them with the no-matchup layout
          // and the merge below skips their away side.
          Matchup m = new Matchup();
          m.setHomeFranchise(f);
          m.getHomeFranchise().setName(f.getName());
          m.getHomeFranchise().setWins(f.getWins());
          m.getHomeFranchise().setLosses(f.getLosses());
          m.getHomeFranchise().setDraws(f.getDraws());
          matchups.add(m);
        }
      }

      // For each matchup, every standings entry is checked. When an id matches, its name, wins,
      // losses and draws overwrite the franchise on that side. For example, a home franchise with
      // id "0004" takes the name and record of the standings entry with id "0004". Ids are
      // compared with equals, so each home franchise needs a non-null id.
      for (Matchup m : matchups)
      {
        for (Franchise f : mflStandings)
        {
          if (m.getAwayFranchise() != null)
          {
            if (m.getAwayFranchise().getId().equals(f.getId()))
            {
              m.getAwayFranchise().setName(f.getName());
              m.getAwayFranchise().setWins(f.getWins());
              m.getAwayFranchise().setLosses(f.getLosses());
              m.getAwayFranchise().setDraws(f.getDraws());
            }
          }

          if (m.getHomeFranchise().getId().equals(f.getId()))
          {
            m.getHomeFranchise().setName(f.getName());
            m.getHomeFranchise().setWins(f.getWins());
            m.getHomeFranchise().setLosses(f.getLosses());
            m.getHomeFranchise().setDraws(f.getDraws());
          }
        }
      }

      // With week 5 this gives Constants.AppName followed by " - Week 5"; an empty result leaves
      // the earlier title in place.
      if (matchups != null && matchups.size() > 0)
        weekTitle = Constants.AppName + " - Week " + this.week;
    }
    catch (Exception e)
    {
      // A network error is reported only while the fragment is visible, and other exceptions are
      // swallowed here.
      if (isVisible() && ExceptionHelper.isNetworkException(e))
        getActivity().runOnUiThread(connectionErrorRunnable);
    }

    // This is posted even after a failure, so after a network error the connection runnable runs
    // first and this one then rebuilds the list from whatever matchups holds. If the fragment is
    // detached nothing is posted, and the loading layout stays as it was.
    if (isAdded() && getActivity() != null)
      getActivity().runOnUiThread(scoresLoadedRunnable);
  }

  /**
   * Builds one row per matchup. A matchup with an away franchise gets the two-sided layout, and a
   * lone franchise gets the single layout.
   */
  protected class MatchupAdapter extends ArrayAdapter<Matchup>
  {
    private ArrayList<Matchup> matchupList;

    public MatchupAdapter(Context context, int textViewResourceId, List<Matchup> matchups)
    {
      super(context, textViewResourceId, matchups);
      // getView reads rows from this copy, made when the adapter is built; each load builds a new
      // adapter.
      this.matchupList = new ArrayList<Matchup>(matchups);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
      View view;
      // A new view is inflated on every call, and the layout is chosen by whether the row has an
      // away franchise.
      Matchup matchup = matchupList.get(position);

      LayoutInflater vi = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
      if (matchup.getAwayFranchise() != null)
        view = vi.inflate(R.layout.item_live_scores, null);
      else
        view = vi.inflate(R.layout.item_live_scores_no_matchup, null);

      if (matchup != null)
      {
        TextView txtHomeTeamName = (TextView) view.findViewById(R.id.txtHomeTeam);
        TextView txtHomeDetail = (TextView) view.findViewById(R.id.txtHomeDetail);
        TextView txtHomeScore = (TextView) view.findViewById(R.id.txtHomeScore);
        TextView txtAwayTeamName = (TextView) view.findViewById(R.id.txtAwayTeam);
        TextView txtAwayDetail = (TextView) view.findViewById(R.id.txtAwayDetail);
        TextView txtAwayScore = (TextView) view.findViewById(R.id.txtAwayScore);

        txtHomeDetail.setTypeface(FontService.getInstance(getActivity()).getFont(FontName.Rokkitt));
        if (matchup.getHomeFranchise() != null)
        {
          if (!Helper.isNullOrEmpty(matchup.getHomeFranchise().getName()))
            txtHomeTeamName.setText(Html.fromHtml(matchup.getHomeFranchise().getName()));
          txtHomeScore.setText(matchup.getHomeFranchise().getScore());
          String homeDetail;
          // Draws appear only when present and not "0". With wins "5", losses "3" and draws "1"
          // this gives "5 - 3 - 1 record, ". With draws "0" it gives "5 - 3 record, ". The active
          // and to-play counts are then appended, as in "2 active, 4 to play".
          if (!Helper.isNullOrEmpty(matchup.getHomeFranchise().getDraws()) && !matchup.getHomeFranchise().getDraws().equals("0"))
          {
            homeDetail = String.format("%s - %s - %s record, ", matchup.getHomeFranchise().getWins(),
                                       matchup.getHomeFranchise().getLosses(), matchup.getHomeFranchise().getDraws());
          }
          else
          {
            homeDetail = String.format("%s - %s record, ", matchup.getHomeFranchise().getWins(), matchup.getHomeFranchise().getLosses());
          }
          homeDetail += matchup.getHomeFranchise().getPlayersCurrentlyPlaying() + " active, ";
          homeDetail += matchup.getHomeFranchise().getPlayersYetToPlay() + " to play";

          txtHomeDetail.setText(homeDetail);
        }

        if (matchup.getAwayFranchise() != null)
        {
          txtAwayDetail.setTypeface(FontService.getInstance(getActivity()).getFont(FontName.Rokkitt));
          if (!Helper.isNullOrEmpty(matchup.getAwayFranchise().getName()))
            txtAwayTeamName.setText(Helper.toHtml(matchup.getAwayFranchise().getName()));
          txtAwayScore.setText(matchup.getAwayFranchise().getScore());
          String awayDetail = "";
          // Same record format as the home side; for example wins "2", losses "6" and draws ""
          // give "2 - 6 record, ".
          if (!Helper.isNullOrEmpty(matchup.getAwayFranchise().getDraws()) && !matchup.getAwayFranchise().getDraws().equals("0"))
          {
            awayDetail = String.format("%s - %s - %s record, ", matchup.getAwayFranchise().getWins(),
                                       matchup.getAwayFranchise().getLosses(), matchup.getAwayFranchise().getDraws());
          }
          else
          {
            awayDetail = String.format("%s - %s record, ", matchup.getAwayFranchise().getWins(), matchup.getAwayFranchise().getLosses());
          }
          awayDetail += matchup.getAwayFranchise().getPlayersCurrentlyPlaying() + " active, ";
          awayDetail += matchup.getAwayFranchise().getPlayersYetToPlay() + " to play";
          txtAwayDetail.setText(awayDetail);

          // Both scores must be numeric strings for parseDouble. The higher side is set in the
          // bold face and the lower in the regular one. For example, home "101.5" against away
          // "98" makes the home name and score bold. Equal scores leave both sides regular.
          if (Double.parseDouble(matchup.getHomeFranchise().getScore()) > Double.parseDouble(matchup.getAwayFranchise().getScore()))
          {
            txtAwayTeamName.setTypeface(FontService.getInstance(getActivity()).getFont(FontName.Rokkitt));
            txtAwayScore.setTypeface(FontService.getInstance(getActivity()).getFont(FontName.Rokkitt));
            txtHomeTeamName.setTypeface(FontService.getInstance(getActivity()).getFont(FontName.RokkittBold));
            txtHomeScore.setTypeface(FontService.getInstance(getActivity()).getFont(FontName.RokkittBold));
          }
          else if (Double.parseDouble(matchup.getAwayFranchise().getScore()) > Double.parseDouble(matchup.getHomeFranchise().getScore()))
          {
            txtAwayTeamName.setTypeface(FontService.getInstance(getActivity()).getFont(FontName.RokkittBold));
            txtAwayScore.setTypeface(FontService.getInstance(getActivity()).getFont(FontName.RokkittBold));
            txtHomeTeamName.setTypeface(FontService.getInstance(getActivity()).getFont(FontName.Rokkitt));
            txtHomeScore.setTypeface(FontService.getInstance(getActivity()).getFont(FontName.Rokkitt));
          }
          else if (Double.parseDouble(matchup.getHomeFranchise().getScore()) == Double.parseDouble(matchup.getAwayFranchise().getScore()))
          {
            txtAwayTeamName.setTypeface(FontService.getInstance(getActivity()).getFont(FontName.Rokkitt));
            txtAwayScore.setTypeface(FontService.getInstance(getActivity()).getFont(FontName.Rokkitt));
            txtHomeTeamName.setTypeface(FontService.getInstance(getActivity()).getFont(FontName.Rokkitt));
            txtHomeScore.setTypeface(FontService.getInstance(getActivity()).getFont(FontName.Rokkitt));
          }
        }
        else
        {
          // A lone franchise has no opponent to beat, so its name and score stay in the regular
          // face.
          txtHomeTeamName.setTypeface(FontService.getInstance(getActivity()).getFont(FontName.Rokkitt));
          txtHomeScore.setTypeface(FontService.getInstance(getActivity()).getFont(FontName.Rokkitt));
        }
      }

      return view;
    }
  }

  private void launchMatchupActivity(int selectedIndex)
  {
    Intent intent = new Intent(getActivity(), MatchupActivity.class);
    // The selected row, the week and the league travel as extras; MatchupActivity reads them under
    // these keys.
    intent.putExtra("Week", week);
    // The row comes from the adapter on screen, which keeps its rows while a fetch replaces the
    // matchups field.
    intent.putExtra("Matchup", adapter.getItem(selectedIndex));
    intent.putExtra("League", this.league);
    startActivity(intent);
  }

  @SuppressLint("DefaultLocale")
  private void showWeekPicker()
  {
    // The labels fix the choosable range at weeks 1 to 21.
    final CharSequence[] weeks = { "Week 1", "Week 2", "Week 3", "Week 4", "Week 5", "Week 6", "Week 7", "Week 8", "Week 9", "Week 10",
        "Week 11", "Week 12", "Week 13", "Week 14", "Week 15", "Week 16", "Week 17", "Week 18", "Week 19", "Week 20", "Week 21" };

    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
    builder.setTitle("Select Week");
    builder.setItems(weeks, new DialogInterface.OnClickListener()
    {
      @Override
      public void onClick(DialogInterface dialog, int item)
      {
        // The week number is recovered from the label text, for example "Week 12" gives 12, which
        // is the 0-based item index plus one.
        week = Integer.parseInt(weeks[item].toString().replace("Week ", ""));
        reloadWeek();
      }
    }).show();
  }

  /**
   * Runs on the UI thread after each fetch, whether the load began with the loading layout or with
   * a pull, so it both hides the spinner and ends the pull-to-refresh.
   */
  private Runnable scoresLoadedRunnable = new Runnable()
                                        {
                                          @Override
                                          public void run()
                                          {
                                            // A failed fetch can leave no list at all; it shows as an empty week.
                                            if (matchups == null)
                                              matchups = new ArrayList<Matchup>();
                                            // The layout id is only passed through to
                                            // ArrayAdapter; getView inflates its own layouts.
                                            adapter = new MatchupAdapter(getActivity(), R.layout.item_live_scores, matchups);
                                            setListAdapter(adapter);
                                            setActivityTitle();

                                            if (getListView() != null)
                                            {
                                              // The empty view appears only when the new adapter
                                              // has no rows, for example when a week has no
                                              // matchups.
                                              if (getListView().getAdapter().isEmpty())
                                                getListView().getEmptyView().setVisibility(View.VISIBLE);
                                              getListView().setVisibility(View.VISIBLE);
                                              loadingLayout.setVisibility(View.GONE);
                                              pullToRefreshLayout.setRefreshComplete();
                                            }
                                          }
                                        };

  /**
   * Posted by fetchLiveScores on a network error while the fragment is visible. It brings the list
   * and its empty view back, stops both loading indicators and shows Constants.NetworkError in a
   * long toast.
   */
  private Runnable connectionErrorRunnable = new Runnable()
                                           {
                                             @Override
                                             public void run()
                                             {
                                               getListView().setVisibility(View.VISIBLE);
                                               getListView().getEmptyView().setVisibility(View.VISIBLE);
                                               loadingLayout.setVisibility(View.GONE);
                                               pullToRefreshLayout.setRefreshComplete();

                                               Toast.makeText(getActivity(),
                                                              Constants.NetworkError,
                                                              Toast.LENGTH_LONG).show();
                                             }
                                           };

  /**
   * Leaves the title unchanged until some fetch has returned rows and set weekTitle, and does
   * nothing once the fragment has no activity.
   */
  private void setActivityTitle()
  {
    if (getActivity() != null && !Helper.isNullOrEmpty(weekTitle))
      getActivity().setTitle(weekTitle);
  }
}
