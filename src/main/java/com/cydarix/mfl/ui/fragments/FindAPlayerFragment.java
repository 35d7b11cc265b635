package com.cydarix.mfl.ui.fragments;

import android.app.ActionBar;
import android.app.AlertDialog;
import android.app.Dialog;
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
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.cydarix.mfl.R;
import com.cydarix.mfl.data.PlayerRepository;
import com.cydarix.mfl.models.League;
import com.cydarix.mfl.models.Player;
import com.cydarix.mfl.ui.activities.PlayerDetailActivity;
import com.cydarix.mfl.utilities.FontService;
import com.cydarix.mfl.utilities.Helper;
import com.cydarix.mfl.utilities.NameComparator;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Lets the user search the league's players by name. The text comes from a dialog, the matching
 * runs on a background thread, and the results are shown sorted by name. Tapping a row opens the
 * player detail screen with both the player and the league.
 */
public class FindAPlayerFragment extends ListFragment {

    // Main view of the fragment
    private View rootView;

    // The currently selected league.
    private League league;

    // Adapter the binds values to the overview list.
    private PlayerListAdapter playerAdapter;

    // Layout to hold loading control.
    private LinearLayout loadingLayout;

    // List of players to bind to the player adapter.
    private ArrayList<Player> players = new ArrayList<Player>();

    // Search text value.
    private String searchText;

    // Background action that runs the player search.
    private Runnable searchRunnable;

    // Serves as the list populator callback.
    private Runnable updateListRunnable = new Runnable() {
        public void run() {
            // populateList touches views and the activity, so it must only run on the UI thread,
            // which is why it is posted through runOnUiThread.
            populateList();
        }
    };

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Set the options menu.
        setHasOptionsMenu(true);

        // Load the used league.
        league = (League) getArguments().getSerializable("League");

        // Set action bar text.
        ActionBar actionBar = getActivity() != null ? getActivity().getActionBar()
                : null;
        if (actionBar != null)
            actionBar.setTitle("Find a Player");

        // Set list adapters and bind values.
        ListView listView = getListView();
        listView.setTextFilterEnabled(true);
        listView.setOnItemClickListener(new OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                // Start player detail activity.
                Intent intent = new Intent(getActivity(), PlayerDetailActivity.class);
                // The position indexes the same players list object that populateList hands to the
                // adapter, so rows and list entries stay aligned.
                intent.putExtra("Player", players.get(position));
                intent.putExtra("League", league);
                startActivity(intent);
            }
        });

        // Show the search dialog.
        showSearchDialog();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu_find_a_player, menu);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {

        // Initialize the fragment view.
        rootView = inflater.inflate(R.layout.fragment_find_a_player, null);

        // Set loading layout.
        loadingLayout = (LinearLayout) rootView.findViewById(R.id.layLoading);

        return rootView;
    }

    /**
     * While the loading panel is visible, every menu click is consumed and ignored, so a second
     * search cannot start while one is running.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Check if loading has been started already.
        if (loadingLayout.getVisibility() == View.VISIBLE)
            return true;

        if (item.getItemId() == R.id.action_search)
            showSearchDialog();
        else
            return super.onOptionsItemSelected(item);

        return true;
    }

    /**
     * Applies filtering for the specified search text in the background.
     * 
     * @param text Text value for searching players.
     */
    private void filterPlayers(final String text) {
        // Cache search value.
        searchText = text;

        // Set search action.
        searchRunnable = new Runnable() {
            // This runs off the UI thread and rebuilds the players list in place rather than
            // replacing it.
            @Override
            public void run() {
                // Clear the list of players.
                players.clear();

                // Apply filtering to the list of players.
                for (Player p : new PlayerRepository(getActivity()).getPlayers()) {
                    // Determine if text is to be filtered.
                    if (Helper.isNullOrEmpty(text))
                    {
                        // Null or empty text keeps every player; the Clear button relies on this
                        // by passing null.
                        players.add(p);
                    }
                    else
                    {
                        // Matching is a case-insensitive substring test on the trimmed text. For
                        // example, " ab " matches any name containing "ab", "AB" or "Ab".
                        if (p.getName().toLowerCase().contains(text.trim().toLowerCase()))
                            players.add(p);
                    }
                }

                // Sort players.
                Collections.sort(players, new NameComparator());

                // The list update is posted only while the fragment is attached,
                // because populateList needs both the activity and the list view.
                if (isAdded() && getActivity() != null)
                    getActivity().runOnUiThread(updateListRunnable);
            }
        };

        // Start search thread.
        Thread thread = new Thread(null, searchRunnable, "MagentoBackground");
        // runOnUiThread from this background thread queues the update behind the current UI work.
        // That means the loading panel below is shown before populateList hides it again.
        thread.start();

        // Show loading message.
        if (isVisible() && getListView() != null) {
            getListView().setVisibility(View.GONE);
            getListView().getEmptyView().setVisibility(View.GONE);
            loadingLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Shows search dialog for searching players.
     */
    private void showSearchDialog() {
        // This needs an attached activity; it is called from onActivityCreated and from the search
        // menu item.
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        // Setup the view.
        builder.setTitle("Find a player");

        // Get the layout inflater.
        LayoutInflater inflater = getActivity().getLayoutInflater();

        // Inflate the layout for the dialog; null parent because it goes in the dialog layout.
        final View dialogView = inflater.inflate(R.layout.dialog_player_search, null);

        // Restore previous search value.
        if (!Helper.isNullOrEmpty(searchText))
            ((EditText) dialogView.findViewById(R.id.txtPlayerSearch)).setText(searchText);

        // Set the layout for the dialog.
        builder.setView(dialogView);

        // Set the action buttons.
        builder.setPositiveButton("Search", new DialogInterface.OnClickListener() {
            // The typed text is read when the button is pressed and also cached in searchText, so
            // the next dialog opens with it.
            @Override
            public void onClick(DialogInterface dialog, int id) {
                // Filter players based on the specified search value.
                filterPlayers(((EditText) dialogView.findViewById(R.id.txtPlayerSearch))
                        .getText().toString());
            }
        });

        // Add a clear button.
        builder.setNeutralButton("Clear", new DialogInterface.OnClickListener() {
            // Passing null shows all players and also clears searchText, so the next dialog opens
            // empty.
            @Override
            public void onClick(DialogInterface dialog, int id) {
                // Filter with empty search string.
                filterPlayers(null);
            }
        });

        // Set cancel button behavior.
        builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                dialog.cancel();
            }
        });

        // Create the AlertDialog.
        Dialog dialog = builder.create();
        // Opens the soft keyboard together with the dialog so the user can type straight away.
        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);

        // Show the dialog.
        dialog.show();
    }

    /**
     * Populate the list of players.
     */
    private void populateList() {
        // Bind data to the list adapter.
        playerAdapter = new PlayerListAdapter(getActivity(), R.layout.item_players_list, players);
        // A new adapter is built on every search, over the same players list instance.
        setListAdapter(playerAdapter);

        // Show empty view if no data.
        if (getListView().getAdapter().isEmpty())
            getListView().getEmptyView().setVisibility(View.VISIBLE);

        // Show list and hide loading panel.
        getListView().setVisibility(View.VISIBLE);
        loadingLayout.setVisibility(View.GONE);
    }

    /**
     * Handles binding player information to the views.
     */
    private class PlayerListAdapter extends ArrayAdapter<Player> {

        private List<Player> players;

        /**
         * The adapter keeps a reference to the list it is given, which is the fragment's players
         * list and is not a copy.
         */
        public PlayerListAdapter(Context context, int textViewResourceId,
                List<Player> players) {
            super(context, textViewResourceId, players);

            this.players = players;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            View v = convertView;
            if (v == null) {
                LayoutInflater vi = (LayoutInflater) getActivity().getSystemService(
                        Context.LAYOUT_INFLATER_SERVICE);
                // A view is inflated only when no recycled row is supplied; otherwise the supplied
                // row is filled again.
                v = vi.inflate(R.layout.item_players_list, null);
            }
            Player p = players.get(position);
            if (p != null) {
                TextView tvPlayer = (TextView) v.findViewById(R.id.txtPlayer);
                TextView tvScore = (TextView) v.findViewById(R.id.txtPlayerScore);
                TextView tvPlayerDetail = (TextView) v.findViewById(R.id.txtPlayerDetail);
                TextView tvScoreDelta = (TextView) v.findViewById(R.id.txtPlayerScoreDelta);

                tvPlayer.setTypeface(FontService.getInstance(getActivity()).getFont(
                        FontService.FontName.Rokkitt));
                tvPlayerDetail.setTypeface(FontService.getInstance(getActivity()).getFont(
                        FontService.FontName.Rokkitt));

                tvPlayer.setText(p.getName());
                // This list has no scores, so the score fields are set to empty text to keep a
                // recycled row from showing old values.
                tvScore.setText("");
                tvScoreDelta.setText("");
                // Produces "position | full team name", with the team's short name expanded by
                // Helper.
                tvPlayerDetail.setText(String.format("%s | %s", p.getPosition(),
                        Helper.convertShortNameToFullName(p.getTeam())));
            }

            return v;
        }
    }
}
