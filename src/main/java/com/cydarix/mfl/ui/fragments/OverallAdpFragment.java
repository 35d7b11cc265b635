/*
 * Shows a numbered list of players ranked by average draft position for the League passed in the
 * fragment's arguments. onCreateView inflates the layout and keeps the loading panel, then
 * onActivityCreated reads the League, wires row clicks and calls getData. getData loads players on
 * a worker thread and posts updateUiRunnable to the UI thread, which wraps that list in a
 * PlayerAdapter and hides the loading panel. A tapped row's index is looked up in the same players
 * field to open PlayerDetailActivity.
 */
package com.cydarix.mfl.ui.fragments;

import android.app.ListFragment;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.cydarix.mfl.R;
import com.cydarix.mfl.models.League;
import com.cydarix.mfl.models.Player;
import com.cydarix.mfl.ui.activities.PlayerDetailActivity;
import com.cydarix.mfl.utilities.FontService;
import com.cydarix.mfl.utilities.Helper;

import java.util.List;

public class OverallAdpFragment extends ListFragment {
    public League league;
    public List<Player> players;
    public PlayerAdapter adapter;
    public LinearLayout loadingLayout;
    public View rootView;

    /**
     * Runs on the UI thread after a load; it builds a new adapter around the current players list
     * each time rather than updating the old one.
     */
    public Runnable updateUiRunnable = new Runnable() {
        public void run() {
            adapter = new PlayerAdapter(getActivity(), R.layout.item_adp, players);
            setListAdapter(adapter);
            loadingLayout.setVisibility(View.GONE);
        }
    };

    public void getData(final String position) {
        Runnable loadRunnable = new Runnable() {
            public void run() {
                players = Helper.getOverallAdp(getActivity(), position);

                // The update is posted only while the fragment is attached. Otherwise
                // players is replaced but nothing is redrawn.
                if (isAdded() && getActivity() != null) {
                    getActivity().runOnUiThread(updateUiRunnable);
                }
            }
        };
        Thread thread = new Thread(null, loadRunnable, "MagentoBackground");
        thread.start();

        // These view changes run on the calling thread; when that is the UI thread, the worker's
        // runOnUiThread call posts the update behind them, so the loading panel is shown before
        // updateUiRunnable hides it. The list needs an empty view here, since getEmptyView's
        // result is used without a check.
        getListView().setVisibility(View.GONE);
        getListView().getEmptyView().setVisibility(View.GONE);
        loadingLayout.setVisibility(View.VISIBLE);
    }

    public final void openPlayerDetail(int position) {
        Intent myIntent = new Intent(getActivity(), PlayerDetailActivity.class);
        // The row index maps straight into players because the adapter was built from this same
        // list.
        myIntent.putExtra("Player", players.get(position));
        myIntent.putExtra("League", league);
        startActivity(myIntent);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The fragment needs arguments set before it is attached, with the League stored under the
        // key League.
        league = (League) getArguments().getSerializable("League");
        ListView lv = getListView();
        lv.setTextFilterEnabled(true);
        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
                openPlayerDetail(position);
            }
        });

        // The first load passes the string All Positions unchanged to Helper.getOverallAdp.
        getData("All Positions");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_overall_adp, null);
        loadingLayout = (LinearLayout) rootView.findViewById(R.id.layLoading);
        return rootView;
    }

    public class PlayerAdapter extends ArrayAdapter<Player> {
        public List<Player> players;

        public PlayerAdapter(Context context, int textViewResourceId,
                             List<Player> players) {
            super(context, textViewResourceId, players);
            this.players = players;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View v = convertView;

            if (v == null) {
                LayoutInflater vi = (LayoutInflater) getActivity()
                        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                v = vi.inflate(R.layout.item_adp, null);
            }

            Player player = players.get(position);

            // For a null entry the row is returned without new text, so a recycled row keeps the
            // previous player's text.
            if (player != null) {
                TextView txtTeam = (TextView) v.findViewById(R.id.txtPlayer);
                TextView txtTeamRecord = (TextView) v.findViewById(R.id.txtPlayerDetail);
                TextView txtTeamDetail = (TextView) v.findViewById(R.id.txtStatus);

                txtTeam.setTypeface(FontService.getInstance(getActivity()).getFont(
                        FontService.FontName.Rokkitt));
                txtTeamRecord.setTypeface(FontService.getInstance(getActivity()).getFont(
                        FontService.FontName.Rokkitt));
                txtTeamDetail.setTypeface(FontService.getInstance(getActivity()).getFont(
                        FontService.FontName.Rokkitt));

                // The rank is the row index plus one, so position 0 shows as 1. followed by the
                // name.
                txtTeam.setText(String.format("%s. %s", position + 1, player.getName()));
                txtTeamRecord.setText(String.format("%s | %s", player.getPosition(),
                        Helper.convertShortNameToFullName(player.getTeam())));
                // High is filled from getMinPick and Low from getMaxPick, so a smaller pick number
                // reads as the high end.
                txtTeamDetail.setText(String.format(
                        "ADP: %s, High: %s, Low: %s, Drafted: %s",
                        player.getAveragePick(), player.getMinPick(),
                        player.getMaxPick(), player.getDraftsSelectedIn())
                );
            }

            return v;
        }
    }
}
