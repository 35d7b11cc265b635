/*
 * Shows a league's players in two swipeable tabs, all players and free agents, behind a loading
 * view. onActivityCreated reads the League argument, sets the default filter and calls
 * loadPlayers. loadPlayers fetches scored players and free agents on a background thread, tags the
 * free agents, splits and sorts the two lists, then posts populateTask to the UI thread.
 * setupPager packs each list, with the league, position and query, into a new PlayersListFragment
 * and installs a fresh SectionsPagerAdapter. The search and position dialogs change the shared
 * filter fields through applyFilter, and every change triggers a full reload.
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
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.LinearLayout;

import androidx.legacy.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.cydarix.mfl.R;
import com.cydarix.mfl.models.League;
import com.cydarix.mfl.models.Player;
import com.cydarix.mfl.services.PlayerService;
import com.cydarix.mfl.utilities.Constants;
import com.cydarix.mfl.utilities.Helper;
import com.cydarix.mfl.utilities.ScoreComparator;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class PlayersFragment extends Fragment {

  /**
   * Written by the loader thread and read on the UI thread by setupPager; each load builds new
   * lists rather than clearing these.
   */
  private ArrayList<Player> freeAgents;
  private ArrayList<Player> allPlayers;
  League league;
  private PlayerService playerService;
  private ViewPager viewPager;
  /**
   * Current position filter, where "All Positions" means no filter. It is passed to the free agent
   * fetch and to both list fragments.
   */
  private String selectedPosition;
  /**
   * Name search text, empty for none. It is only forwarded to the list fragments, which do the
   * matching.
   */
  private String query;
  private LinearLayout loadingLayout;
  private Runnable loadPlayersTask;
  private View rootView;
  private SectionsPagerAdapter sectionsPagerAdapter;
  /**
   * Built by setupPager and returned by SectionsPagerAdapter.getItem; null until the first load
   * finishes.
   */
  private PlayersListFragment allPlayersFragment = null;
  private PlayersListFragment freeAgentsFragment = null;
  
  public PlayersFragment() {
    playerService = new PlayerService();
    allPlayers = new ArrayList<Player>();
    freeAgents = new ArrayList<Player>();
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    rootView = inflater.inflate(R.layout.fragment_players, null);
    loadingLayout = (LinearLayout)rootView.findViewById(R.id.layLoading);
    viewPager = (ViewPager) rootView.findViewById(R.id.pager);
    return rootView;
  }

  @Override
  public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
    inflater.inflate(R.menu.menu_players, menu);
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    // ignore menu selections when loading data
    if (loadingLayout.getVisibility() == View.VISIBLE)
      return true;
    
    switch (item.getItemId()) {
      case R.id.action_search:
        showSearchDialog();
        return true;
      case R.id.action_position:
        showPositionDialog();
        return true;
      default:
        return super.onOptionsItemSelected(item);
    }
  }

  private void showPositionDialog() {
    final CharSequence[] items = Helper.getLeaguePositions(league);
    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
    builder.setTitle("Select Position");
    builder.setItems(items, new DialogInterface.OnClickListener() {
      @Override
      public void onClick(DialogInterface dlg, int which) {
        // Keeps the current query and replaces only the position, then reloads.
        applyFilter(items[which].toString(), query);
      }
    }).show();
  }

  private void showSearchDialog() {
    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
    builder.setTitle("Find a player");
    
    final View dialogView = getActivity().getLayoutInflater().inflate(R.layout.dialog_player_search, null);
    
    // Prefills the box so the user edits the last search rather than starting over.
    if (!Helper.isNullOrEmpty(query)) {
      EditText txtPlayerSearch = (EditText)dialogView.findViewById(R.id.txtPlayerSearch);
      txtPlayerSearch.setText(query);
    }
    
    builder.setView(dialogView);
    builder.setPositiveButton("Search", new DialogInterface.OnClickListener() {
      @Override
      public void onClick(DialogInterface dialog, int which) {
        EditText txtPlayerSearch = (EditText)dialogView.findViewById(R.id.txtPlayerSearch);
        // Keeps the current position; an empty text clears the name filter, just like the Clear
        // button.
        applyFilter(selectedPosition, txtPlayerSearch.getText().toString());
      }
    });
    builder.setNeutralButton("Clear", new DialogInterface.OnClickListener() {
      @Override
      public void onClick(DialogInterface dialog, int which) {
        applyFilter(selectedPosition, "");
      }
    });
    builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
      public void onClick(DialogInterface dialog, int id) {
        dialog.cancel();
      }
    });
    AlertDialog dialog = builder.create();
    // Asks for the soft keyboard to open together with the dialog so typing can start at once.
    dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
    
    dialog.show();
  }

  @Override
  public void onActivityCreated(Bundle savedInstanceState) {
    super.onActivityCreated(savedInstanceState);
    setHasOptionsMenu(true);
    
    // Requires a League argument; the loader reads its server id and league id.
    league = (League) getArguments().getSerializable("League");
    
    if (getActivity() != null && getActivity().getActionBar() != null)
      getActivity().getActionBar().setTitle("Players");
    
    // The filter defaults must be set before loadPlayers, because the loader thread reads
    // selectedPosition.
    selectedPosition = "All Positions";
    query = "";
    
    
    loadPlayers();
  }
  
  private void loadPlayers() {
    loadPlayersTask = new Runnable() {
      @Override
      public void run() {
        try {
          String baseUrl = league.getMflBaseServerId();
          String year = Constants.BaseYear;
          String leagueId = league.getId();
          
          // get players with scores first
          HashMap<String,Player> players
            = playerService.getPlayersWithScores(baseUrl, year, leagueId);
          
          // get free agents and merge into the scored players
          List<Player> freeAgentList = playerService.getFreeAgents(league.getId(), selectedPosition);
          
          // mark players that appear in the free agent list
          for (Player freeAgent: freeAgentList) {
            // Free agents missing from the scored map are not added; only players already present
            // get the FA tag.
            if (players.containsKey(freeAgent.getId())) {
              Player player = players.get(freeAgent.getId());
              player.setStatus("FA");
            }
          }
          
          // If an exception is thrown above, these lines are skipped and the pager is rebuilt from
          // the previous lists, or from the empty lists made in the constructor on a first load.
          allPlayers = new ArrayList<Player>();
          freeAgents = new ArrayList<Player>();
          
          // split players into "All" and "Free Agent" groups
          Iterator<Map.Entry<String,Player>> iter = players.entrySet().iterator();
          while (iter.hasNext()) {
            Map.Entry<String,Player> pairs = iter.next();
            
            // Any player whose status is FA joins the free agent tab, whether it was tagged above
            // or came that way from the scored fetch. Null entries skip this test but are still
            // added to allPlayers.
            if (pairs.getValue() != null && !Helper.isNullOrEmpty(pairs.getValue().getStatus())) {
              if (pairs.getValue().getStatus().equals("FA")) {
                freeAgents.add(pairs.getValue());
              }
            }
            
            allPlayers.add(pairs.getValue());
          }
          
          // Both lists use the same ScoreComparator order; each list fragment measures every row's
          // score against its first row.
          Collections.sort(freeAgents, new ScoreComparator());
          Collections.sort(allPlayers, new ScoreComparator());
        }
        catch (Exception ex) {
          // Only network errors are reported; other failures are silent, and the UI is still
          // refreshed below with whatever lists remain.
          if (Helper.isNetworkException(ex))
            Helper.showNetworkExceptionToast(getActivity());
        }
        
        // If the fragment is detached by now, the result is dropped and the loading view
        // stays up until the next load.
        if (isAdded() && getActivity() != null) {
          // Posted from the worker thread, so populateTask runs only after the UI thread finishes
          // loadPlayers, including the visibility changes below.
          getActivity().runOnUiThread(populateTask);
        }
      }
    };
    
    Thread thread =  new Thread(null, loadPlayersTask, "MagentoBackground");
    thread.start();
    
    // Hides the pager and shows the loading view while the fetch runs; setupPager reverses this.
    viewPager.setVisibility(View.GONE);
    loadingLayout.setVisibility(View.VISIBLE);
    
  }
  
  /**
   * Stores the new filter in the shared fields before reloading, since the loader and setupPager
   * read the filter from there.
   */
  private void applyFilter(String position, String query) {
    selectedPosition = position;
    this.query = query;
    
    loadPlayers();
  }
  
  private Runnable populateTask = new Runnable() {
    @Override
    public void run() {
      setupPager();
    }
  };
  
  private void setupPager() {
    Bundle allPlayersArguments = new Bundle();
    // Both tabs get the same league, position and query; only the player list differs.
    allPlayersArguments.putSerializable("League", league);
    allPlayersArguments.putSerializable("Players", allPlayers);
    allPlayersArguments.putString("SelectedPosition", selectedPosition);
    allPlayersArguments.putString("Query", query);
    allPlayersFragment = new PlayersListFragment();
    allPlayersFragment.setArguments(allPlayersArguments);
    
    Bundle freeAgentsArguments = new Bundle();
    freeAgentsArguments.putSerializable("League", league);
    freeAgentsArguments.putSerializable("Players", freeAgents);
    freeAgentsArguments.putString("SelectedPosition", selectedPosition);
    freeAgentsArguments.putString("Query", query);
    freeAgentsFragment = new PlayersListFragment();
    freeAgentsFragment.setArguments(freeAgentsArguments);

    // A new adapter is created on each load so that getItem hands out the fragments just built.
    sectionsPagerAdapter = new SectionsPagerAdapter(getFragmentManager());
    viewPager.setAdapter(sectionsPagerAdapter);
    
    viewPager.setVisibility(View.VISIBLE);
    loadingLayout.setVisibility(View.GONE);
  }
  
  /**
   * Two fixed pages: index 0 is all players and index 1 is free agents; any other index gives
   * null.
   */
  public class SectionsPagerAdapter extends FragmentStatePagerAdapter {

    public SectionsPagerAdapter(FragmentManager fm) {
      super(fm);
    }

    @Override
    public Fragment getItem(int position) {
      switch (position) {
        case 0:
          return allPlayersFragment;
        case 1:
          return freeAgentsFragment;
        default:
          return null;
      }
    }

    @Override
    public int getCount() {
      // Must stay in step with the cases in getItem and getPageTitle.
      return 2;
    }

    @Override
    public CharSequence getPageTitle(int position) {
      switch (position) {
        case 0:
          return "All Players";
        case 1:
          return "Free Agents";
      }
      return null;
    }
  }
}
