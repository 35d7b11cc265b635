package com.cydarix.mfl.ui.fragments;

import android.app.Activity;
import android.app.ListFragment;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cydarix.mfl.R;
import com.cydarix.mfl.models.League;
import com.cydarix.mfl.models.Player;
import com.cydarix.mfl.models.Transaction;
import com.cydarix.mfl.services.LeagueService;
import com.cydarix.mfl.utilities.FontService;
import com.cydarix.mfl.utilities.Helper;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists a league's transactions. Each row is formatted by its type: IR, WAIVER, TAXI or TRADE.
 */
public class TransactionsFragment extends ListFragment {
    public View rootView;
    public List<Transaction> transactions;
    public TransactionAdapter adapter;
    public League league;
    public LinearLayout loadingLayout;
    public Runnable loadRunnable;
    public LeagueService leagueService = new LeagueService();

    // Used to display the data onto the UI.
    public Runnable updateRunnable = new Runnable() {
        @Override public void run() {
            // Make sure the transactions list is assigned.
            if (transactions == null || transactions.size() == 0) {
                // A null or empty result becomes an empty list so the adapter can still be built.
                // The list's empty view then shows.
                transactions = new ArrayList<Transaction>();
            }

            adapter = new TransactionAdapter(getActivity(), R.layout.item_transaction, transactions);
            setListAdapter(adapter);

            if (getListView() != null) {
                if (getListView().getAdapter().isEmpty()) {
                    // This only ever shows the empty view. startLoading hides it again before each
                    // load.
                    getListView().getEmptyView().setVisibility(View.VISIBLE);
                }
                getListView().setVisibility(View.VISIBLE);
                loadingLayout.setVisibility(View.GONE);
            }
        }
    };

    // Custom list adapter.
    public class TransactionAdapter extends ArrayAdapter<Transaction> {
        /**
         * Holds the same list that was passed to ArrayAdapter, so getView reads the same rows the
         * adapter counts.
         */
        public List<Transaction> transactions;

        public TransactionAdapter(Context context, int textViewResourceId, List<Transaction> objects) {
            super(context, textViewResourceId, objects);
            this.transactions = objects;
        }

        /**
         * Reuses convertView when one is given. For a type other than the four below, the team and
         * status text stay as the reused view had them. Only the timestamp is set for every row.
         */
        @Override public View getView(int position, View convertView, ViewGroup parent) {
            View v = convertView;

            if (v == null) {
                // Instantiate the layout if it's a brand new one.
                LayoutInflater inflater = (LayoutInflater)getActivity().getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
                v = inflater.inflate(R.layout.item_transaction, null);
            }

            // Get the transaction at the current index.
            Transaction transaction = transactions.get(position);

            // Get the text views so they can be modified.
            TextView txtTeamNameType = (TextView)v.findViewById(R.id.txtTeamNameType);
            TextView txtStatus = (TextView)v.findViewById(R.id.txtStatus);
            TextView txtTimestamp = (TextView)v.findViewById(R.id.txtTimestamp);

            // Set the fonts.
            txtTeamNameType.setTypeface(FontService.getInstance(getActivity()).getFont(FontService.FontName.Rokkitt));
            txtStatus.setTypeface(FontService.getInstance(getActivity()).getFont(FontService.FontName.Rokkitt));
            txtTimestamp.setTypeface(FontService.getInstance(getActivity()).getFont(FontService.FontName.Rokkitt));

            // Populate the text views with the transaction.
            if (transaction != null && txtTeamNameType != null && txtStatus != null && txtTimestamp != null) {
                // getType() must be non-null here. The matches are exact and case-sensitive.
                if (transaction.getType().equals("IR")) {
                    txtTeamNameType.setText(Helper.toHtml(transaction.getFranchise()) + " - Injured Reserve");

                    // Format the status of the IR activation/deactivations, put one per line if multiple.
                    String status = "";
                    // Activated players are listed before deactivated ones, one per line, each
                    // ending in a newline. For example, one of each gives "activated Name TEAM
                    // POS\ndeactivated Name TEAM POS\n".
                    for (Player player : transaction.getActivated()) {
                        status += "activated " + player.getName() + " " + player.getTeam() + " " + player.getPosition() + "\n";
                    }
                    for (Player player : transaction.getDeactivated()) {
                        status += "deactivated " + player.getName() + " " + player.getTeam() + " " + player.getPosition() + "\n";
                    }
                    txtStatus.setText(status);
                }
                else if (transaction.getType().equals("WAIVER")) {
                    txtTeamNameType.setText(Helper.toHtml(transaction.getFranchise()) + " - Waiver");

                    // Format the added/dropped players, put one per line if multiple.
                    // Null entries in the lists are skipped.
                    String status = "";
                    // Added players come before dropped ones, in the same "verb name team
                    // position" line format as IR.
                    for (Player player : transaction.getAdded()) {
                        if (player != null) {
                            status += "added " + player.getName() + " " + player.getTeam() + " " + player.getPosition() + "\n";
                        }
                    }
                    for (Player player : transaction.getDropped()) {
                        if (player != null) {
                            status += "dropped " + player.getName() + " " + player.getTeam() + " " + player.getPosition() + "\n";
                        }
                    }
                    txtStatus.setText(status);
                }
                else if (transaction.getType().equals("TAXI")) {
                    txtTeamNameType.setText(Helper.toHtml(transaction.getFranchise()) + " - Taxi");

                    // Format the promoted/demoted players, put one per line if multiple.
                    // Null entries in the lists are skipped.
                    String status = "";
                    // Promoted players come before demoted ones, in the same line format.
                    for (Player player : transaction.getPromoted()) {
                        if (player != null) {
                            status += "promoted " + player.getName() + " " + player.getTeam() + " " + player.getPosition() + "\n";
                        }
                    }
                    for (Player player : transaction.getDemoted()) {
                        if (player != null) {
                            status += "demoted " + player.getName() + " " + player.getTeam() + " " + player.getPosition() + "\n";
                        }

                    }
                    txtStatus.setText(status);
                }
                else if (transaction.getType().equals("TRADE")) {
                    // The header names both sides, in the form "Franchise1 / Franchise2 - Trade".
                    txtTeamNameType.setText(Helper.toHtml(transaction.getFranchise()) + " / " + Helper.toHtml(transaction.getFranchise2()) + " - Trade");

                    // Format the trade, put one per line if multiple.
                    // The status will be formatted like this:
                    //
                    //     [Franchise 1] gave up:
                    //       [Player information.]
                    //
                    //     [Franchise 2] gave up:
                    //       [Player information.]
                    String status = Helper.toHtml(transaction.getFranchise()) + " gave up:\n";

                    for (Player player : transaction.getFranchise1GaveUp()) {
                        if (player != null) {
                            // A player without team and position only shows its name.
                            if (player.getTeam() == null && player.getPosition() == null) {
                                status += Helper.toHtml(player.getName()) + "\n";
                            }
                            else {
                                status += player.getName() + " " + player.getTeam() + " " + player.getPosition() + "\n";
                            }
                        }
                    }

                    // A blank line separates the first franchise's list from the second
                    // franchise's heading.
                    status += "\n" + Helper.toHtml(transaction.getFranchise2()) + " gave up:\n";

                    for (Player player : transaction.getFranchise2GaveUp()) {
                        if (player != null) {
                            // Same handling as above.
                            if (player.getTeam() == null && player.getPosition() == null) {
                                status += Helper.toHtml(player.getName()) + "\n";
                            }
                            else {
                                status += player.getName() + " " + player.getTeam() + " " + player.getPosition() + "\n";
                            }
                        }
                    }

                    // Set the status of the trade.
                    txtStatus.setText(status);
                }
                // This is set whatever the type, including types not matched above.
                txtTimestamp.setText(Helper.convertFromTimestamp(transaction.getTimestamp()));
            }

            // Return the view.
            return v;
        }
    }

    /**
     * The league is read before loading because the worker passes it to the service.
     */
    @Override public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Set that this fragment has its own options menu.
        setHasOptionsMenu(true);

        // Get the league that was passed in.
        league = (League)getArguments().getSerializable("League");

        // Set the title.
        if (getActivity() != null && getActivity().getActionBar() != null) {
            getActivity().getActionBar().setTitle("Transactions");
        }

        // Start loading the data, this method will handle the display.
        startLoading();
    }

    /**
     * This adds no items, so declaring an options menu contributes nothing to the menu.
     */
    @Override public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {

    }

    /**
     * loadingLayout must be found here because startLoading, called from onActivityCreated, uses
     * it.
     */
    @Override public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_transactions, null);
        loadingLayout = (LinearLayout)rootView.findViewById(R.id.layLoading);
        return rootView;
    }

    /**
     * Hides the list and its empty view while loading. updateRunnable makes the list visible
     * again.
     */
    public final void startLoading() {
        loadRunnable = new Runnable() {
            @Override public void run() {
                // Load all of the current transactions.
                transactions = leagueService.getTransactions(
                        getActivity(), league
                );

                // Display the transactions on the main thread.
                if (isAdded() && getActivity() != null) {
                    // The result is posted only while the fragment is visible and attached.
                    // Otherwise the loading layout stays.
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
