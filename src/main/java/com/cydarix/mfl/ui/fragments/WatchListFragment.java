/*
 * Lists the user's watch list for a league, ordered by position, and lets a player be opened or
 * removed. startLoading fetches the list on a background thread and posts updateRunnable, which
 * wraps the players field in a fresh adapter and swaps the loading view for the list. A long press
 * opens a context menu: onCreateContextMenu stores the pressed row in selectedId, and
 * onContextItemSelected later uses it as a list index to view or remove that player. removePlayer
 * reloads after a successful removal. On UnauthorizedException it instead starts
 * ReauthorizeFranchiseActivity, whose returned token onActivityResult stores on the league.
 */
package com.cydarix.mfl.ui.fragments;

import android.app.Activity;
import android.app.ListFragment;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cydarix.mfl.R;
import com.cydarix.mfl.models.League;
import com.cydarix.mfl.models.Player;
import com.cydarix.mfl.services.LeagueService;
import com.cydarix.mfl.ui.activities.PlayerDetailActivity;
import com.cydarix.mfl.ui.activities.ReauthorizeFranchiseActivity;
import com.cydarix.mfl.utilities.Constants;
import com.cydarix.mfl.utilities.FontService;
import com.cydarix.mfl.utilities.Helper;
import com.cydarix.mfl.utilities.UnauthorizedException;

import java.util.List;

public class WatchListFragment extends ListFragment {
    public View rootView;
    public List<Player> players;
    public League league;
    public LinearLayout loadingLayout;
    public Runnable loadRunnable;
    public LeagueService leagueService = new LeagueService();
    public WatchListAdapter adapter;
    /**
     * Holds the row id from AdapterContextMenuInfo. ArrayAdapter returns the position as the item
     * id, so this value serves directly as an index into players.
     */
    public long selectedId;

    /**
     * A new adapter is built on every load rather than refreshing the old one. The empty view,
     * hidden by startLoading, is shown again only when the adapter has no items.
     */
    public Runnable updateRunnable = new Runnable() {
        @Override public void run() {
            adapter = new WatchListAdapter(getActivity(), R.layout.item_my_watch_list, players);
            setListAdapter(adapter);

            if (getListView() != null) {
                if (getListView().getAdapter().isEmpty()) {
                    getListView().getEmptyView().setVisibility(View.VISIBLE);
                }
                getListView().setVisibility(View.VISIBLE);
                loadingLayout.setVisibility(View.GONE);
            }
        }
    };

    public class WatchListAdapter extends ArrayAdapter<Player> {
        /**
         * Captures the fragment's list reference when the adapter is built. Later reassignments of
         * the fragment's players field by a new load leave this adapter reading the list it was
         * created with.
         */
        public List<Player> players = WatchListFragment.this.players;

        public WatchListAdapter(Context context, int textViewResourceId, List<Player> objects) {
            super(context, textViewResourceId, objects);
        }

        @Override public View getView(int position, View convertView, ViewGroup parent) {
            View v = convertView;

            // A null convertView means there is no recycled row to reuse, so a new one is
            // inflated. Otherwise the recycled row's text views are overwritten below.
            if (v == null) {
                // Instantiate the layout if it's a brand new one.
                LayoutInflater inflater = (LayoutInflater)getActivity().getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
                v = inflater.inflate(R.layout.item_my_watch_list, null);
            }

            Player player = players.get(position);

            if (player != null) {
                TextView txtPlayer = (TextView)v.findViewById(R.id.txtPlayer);
                TextView txtTeam = (TextView)v.findViewById(R.id.txtPlayerDetail);

                txtPlayer.setTypeface(FontService.getInstance(getActivity()).getFont(FontService.FontName.Rokkitt));
                txtTeam.setTypeface(FontService.getInstance(getActivity()).getFont(FontService.FontName.Rokkitt));

                txtPlayer.setText(player.getName());
                // Produces, for example, "RB | " followed by the team's full name from Helper.
                txtTeam.setText(String.format("%s | %s", player.getPosition(), Helper.convertShortNameToFullName(player.getTeam())));
            }

            return v;
        }
    }

    @Override public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Add the options menu to the fragment.
        setHasOptionsMenu(true);

        // Add the context menu.
        registerForContextMenu(getListView());

        // Get the passed in arguments.
        league = (League)getArguments().getSerializable("League");

        // Set the title.
        if (getActivity() != null && getActivity().getActionBar() != null) {
            getActivity().getActionBar().setTitle("Watch List");
        }

        // Handle when someone clicks on an item.
        getListView().setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                openPlayerDetail(position);
            }
        });

        // Start loading the data, this method will handle the display.
        startLoading();
    }

    /**
     * Ids 0 and 1 match the items added in onCreateContextMenu. These cases break rather than
     * return, so the superclass result is still returned after the action runs.
     */
    @Override public boolean onContextItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case 0: {
                // The long row id is narrowed to int to index players; see selectedId.
                openPlayerDetail((int) selectedId);
            }
            break;
            case 1: {
                removePlayer();
            }
            break;
            case android.R.id.home:
                getActivity().finish();
                return true;
        }

        return super.onContextItemSelected(item);
    }

    @Override public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);

        // Get the ID that was pressed.
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo)menuInfo;
        selectedId = info.id;

        // Set up the options.
        menu.setHeaderTitle("Options");
        menu.add(0, 0, 0, "View Details");
        menu.add(0, 1, 0, "Remove from Watch List");
    }

    @Override public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_my_watch_list, null);
        loadingLayout = (LinearLayout)rootView.findViewById(R.id.layLoading);
        return rootView;
    }

    @Override public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // The new token from ReauthorizeFranchiseActivity is kept for the next request; the
        // removal is not resent.
        if (resultCode == Activity.RESULT_OK && requestCode == Constants.RequestCodeUnauthorized) {
            // Only a successful result for the unauthorized request code updates the league's
            // token.
            league.setFranchiseAuthToken(data.getStringExtra("FranchiseAuthToken"));
        }
    }

    @Override public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case (android.R.id.home): {
                getActivity().finish();
                return true;
            }
        }

        return super.onOptionsItemSelected(item);
    }

    // Opens the detail screen for the player at the given position.
    public final void openPlayerDetail(int position) {
        Intent i = new Intent(getActivity(), PlayerDetailActivity.class);
        i.putExtra("Player", players.get(position));
        i.putExtra("League", league);
        startActivity(i);
    }

    public final void removePlayer() {
        // The player is read on the UI thread before the worker starts, so a later long press that
        // changes selectedId cannot redirect this removal.
        final Player player = players.get((int) selectedId);

        Runnable removeRunnable = new Runnable() {
            @Override public void run() {
                try {
                    leagueService.removeFromWatchList(league, player);
                    // The reload is posted to the UI thread because startLoading changes view
                    // visibility.
                    getActivity().runOnUiThread(new Runnable() {
                        @Override public void run() {
                            startLoading();
                        }
                    });
                } catch (UnauthorizedException e) {
                    getActivity().runOnUiThread(new Runnable() {
                        @Override public void run() {
                            Intent intent = new Intent(getActivity(), ReauthorizeFranchiseActivity.class);
                            intent.putExtra("League", league);
                            startActivityForResult(intent, Constants.RequestCodeUnauthorized);
                        }
                    });
                }
            }
        };

        // Fire off the thread.
        Thread thread = new Thread(null, removeRunnable, "MagentoBackground");
        thread.start();
    }

    /**
     * Each call starts a new worker. The fetched list is passed through
     * Helper.orderPlayersByPosition before it replaces players. The isAdded check skips the UI
     * update when the fragment was detached during the fetch.
     */
    public final void startLoading() {
        loadRunnable = new Runnable() {
            @Override public void run() {
                // Load all of the current watch list.
                players = leagueService.getMyWatchList(
                        getActivity(), league
                );

                // Order the players by position.
                players = Helper.orderPlayersByPosition(players);

                // Display the watch list on the main thread.
                if (isAdded() && getActivity() != null) {
                    getActivity().runOnUiThread(updateRunnable);
                }
            }
        };

        // Fire off the thread.
        Thread thread = new Thread(null, loadRunnable, "MagentoBackground");
        thread.start();

        // Update the UI for loading.
        getListView().setVisibility(View.GONE);
        getListView().getEmptyView().setVisibility(View.GONE);
        loadingLayout.setVisibility(View.VISIBLE);
    }
}
