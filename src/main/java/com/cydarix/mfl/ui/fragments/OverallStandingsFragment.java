/*
 * Shows the league's standings, one numbered row per franchise, for the League passed in the
 * fragment's arguments. onCreateView inflates the layout and keeps the loading panel, which
 * onActivityCreated needs when it reads the League, hides the list and starts a worker thread.
 * That thread fetches standings through LeagueService and posts updateUiRunnable to the UI thread,
 * which turns a missing or empty result into an empty list, builds a FranchiseAdapter, shows the
 * empty view if there are no rows and reveals the list. The franchises field is written by the
 * worker and read on the UI thread.
 */
package com.cydarix.mfl.ui.fragments;

import android.app.ListFragment;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cydarix.mfl.R;
import com.cydarix.mfl.models.Franchise;
import com.cydarix.mfl.models.League;
import com.cydarix.mfl.services.LeagueService;
import com.cydarix.mfl.utilities.FontService;
import com.cydarix.mfl.utilities.Helper;

import java.util.ArrayList;
import java.util.List;

public class OverallStandingsFragment extends ListFragment {
    public League league;
    public List<Franchise> franchises;
    public FranchiseAdapter adapter;
    public LinearLayout loadingLayout;
    public View rootView;

    public Runnable updateUiRunnable = new Runnable() {
        public void run() {
            // A failed first fetch leaves franchises null, so it is swapped for an empty list
            // before the adapter is built; an empty result is replaced the same way.
            if (franchises == null || franchises.size() == 0) {
                franchises = new ArrayList<Franchise>();
            }
            adapter = new FranchiseAdapter(getActivity(), R.layout.item_overall_standings, franchises);
            setListAdapter(adapter);

            if (getListView() != null) {
                // The empty view was hidden when loading began and is shown again only when the
                // adapter has no rows, such as after a failed fetch.
                if (getListView().getAdapter().isEmpty()) {
                    getListView().getEmptyView().setVisibility(View.VISIBLE);
                }

                // Undoes the hiding done in onActivityCreated, once the data is in place.
                getListView().setVisibility(View.VISIBLE);
                loadingLayout.setVisibility(View.GONE);
            }
        }
    };

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        league = (League) getArguments().getSerializable("League");

        Runnable loadRunnable = new Runnable() {
            public void run() {
                try {
                    LeagueService service = new LeagueService();
                    // Network errors show a toast through Helper; any other exception is dropped,
                    // and both cases still fall through to the UI update, which then shows an
                    // empty list on first load.
                    franchises = service.getMflStandings(league);
                } catch (Exception e) {
                    if (Helper.isNetworkException(e)) {
                        Helper.showNetworkExceptionToast(getActivity());
                    }
                }

                // Skipped when the fragment is detached; franchises still keeps whatever
                // the fetch returned.
                if (isAdded() && getActivity() != null) {
                    getActivity().runOnUiThread(updateUiRunnable);
                }
            }
        };
        Thread thread = new Thread(null, loadRunnable, "MagentoBackground");
        thread.start();

        // onActivityCreated runs on the UI thread, so the worker's later runOnUiThread call posts
        // the update behind these changes and the loading panel is shown first.
        getListView().setVisibility(View.GONE);
        getListView().getEmptyView().setVisibility(View.GONE);
        loadingLayout.setVisibility(View.VISIBLE);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_overall_standings, null);
        loadingLayout = (LinearLayout) rootView.findViewById(R.id.layLoading);
        return rootView;
    }

    public class FranchiseAdapter extends ArrayAdapter<Franchise> {
        /**
         * Holds the list given at construction, which shadows the fragment's franchises field;
         * getView indexes this list.
         */
        public List<Franchise> franchises;

        public FranchiseAdapter(Context context, int textViewResourceId,
                                List<Franchise> franchises) {
            super(context, textViewResourceId, franchises);
            this.franchises = franchises;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View v = convertView;

            if (v == null) {
                LayoutInflater vi = (LayoutInflater) getActivity()
                        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                v = vi.inflate(R.layout.item_overall_standings, null);
            }

            Franchise franchise = franchises.get(position);

            TextView txtTeam = (TextView) v.findViewById(R.id.txtTeam);

            txtTeam.setTypeface(FontService.getInstance(getActivity()).getFont(
                    FontService.FontName.Rokkitt));

            TextView txtTeamRecord = (TextView) v.findViewById(R.id.txtTeamRecord);

            txtTeamRecord.setTypeface(FontService.getInstance(getActivity()).getFont(
                    FontService.FontName.Rokkitt));

            TextView txtTeamDetail = (TextView) v.findViewById(R.id.txtTeamDetail);

            txtTeamDetail.setTypeface(FontService.getInstance(getActivity()).getFont(
                    FontService.FontName.Rokkitt));

            txtTeam.setText(String.format("%s. %s", position + 1, Helper.toHtml(franchise.getName())));
            // Draws are shown only when present and not 0: wins 8, losses 5, draws 0 gives 8 - 5,
            // while draws 1 gives 8 - 5 - 1.
            if (Helper.isNullOrEmpty(franchise.getDraws()) || franchise.getDraws().equals("0")) {
                txtTeamRecord.setText(String.format(
                        "%s - %s",
                        franchise.getWins(),
                        franchise.getLosses())
                );
            } else {
                txtTeamRecord.setText(String.format(
                        "%s - %s - %s",
                        franchise.getWins(),
                        franchise.getLosses(),
                        franchise.getDraws())
                );
            }
            // Streak type and length are joined with no space, so W and 3 display as W3 ahead of
            // the points and ranking fields.
            txtTeamDetail.setText(String.format(
                    "%s%s | PF %s | PA %s | PR %s",
                    franchise.getStreakType(),
                    franchise.getStreakLength(),
                    franchise.getPointsForced(),
                    franchise.getPointsAllowed(),
                    franchise.getPowerRanking())
            );

            return v;
        }
    }
}
