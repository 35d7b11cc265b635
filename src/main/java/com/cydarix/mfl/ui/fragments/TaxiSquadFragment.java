/*
 * Shows a league's taxi squad grouped by franchise. onCreateView inflates the layout and keeps the
 * scroll, content, loading and empty views; onActivityCreated then reads the "League" argument and
 * calls startLoading, which depends on those views already being bound. startLoading fetches
 * franchises through PlayerService on a background thread and posts updateRunnable to the UI
 * thread. updateRunnable rebuilds contentLayout with one header per franchise followed by one
 * tappable row per player. The franchises field is written by the worker thread and read only by
 * updateRunnable.
 */
package com.cydarix.mfl.ui.fragments;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.cydarix.mfl.R;
import com.cydarix.mfl.models.Franchise;
import com.cydarix.mfl.models.League;
import com.cydarix.mfl.models.Player;
import com.cydarix.mfl.services.PlayerService;
import com.cydarix.mfl.ui.activities.PlayerDetailActivity;
import com.cydarix.mfl.utilities.FontService;
import com.cydarix.mfl.utilities.Helper;

import java.util.List;

public class TaxiSquadFragment extends Fragment {
    public View rootView;
    public League league;
    public List<Franchise> franchises;
    public ScrollView scrollView;
    public LinearLayout contentLayout;
    public LinearLayout loadingLayout;
    public LinearLayout emptyLayout;
    public Runnable loadRunnable;
    public PlayerService playerService = new PlayerService();

    /**
     * Runs on the UI thread once loading ends. Any exception while building rows is swallowed, so
     * the visibility switch below still runs. For example, franchises is still null after a failed
     * first load, so the loop throws at once and the cleared layout leads to the empty state. A
     * failure partway through leaves the rows built so far on screen.
     */
    public Runnable updateRunnable = new Runnable() {
        @Override public void run() {
            try {
                // Clearing first makes a repeated load replace the rows instead of appending to
                // them.
                contentLayout.removeAllViews();
                LayoutInflater inflater = (LayoutInflater)getActivity().getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
                for (final Franchise franchise : franchises) {
                    // Add a header for the franchise.
                    View franchiseHeaderView = inflater.inflate(R.layout.item_division_header, null);
                    TextView txtPosition = (TextView)franchiseHeaderView.findViewById(R.id.txtPosition);
                    txtPosition.setText(Helper.toHtml(franchise.getName()));
                    txtPosition.setTypeface(FontService.getInstance(getActivity()).getFont(FontService.FontName.Rokkitt));
                    contentLayout.addView(franchiseHeaderView);

                    // Add each player for the franchise.
                    for (final Player player : franchise.getPlayers()) {
                        View view = inflater.inflate(R.layout.item_taxi_squad, null);
                        // Each listener captures its own final player, so a tap opens
                        // PlayerDetailActivity with that row's player plus the shared league as
                        // serializable extras.
                        view.setOnClickListener(new View.OnClickListener() {
                            @Override public void onClick(View v) {
                                Intent i = new Intent(getActivity(), PlayerDetailActivity.class);
                                i.putExtra("Player", player);
                                i.putExtra("League", league);
                                startActivity(i);
                            }
                        });

                        // Change the font.
                        TextView txtPlayer = (TextView)view.findViewById(R.id.txtPlayer);
                        TextView txtPlayerDetail = (TextView)view.findViewById(R.id.txtPlayerDetail);
                        txtPlayer.setTypeface(FontService.getInstance(getActivity()).getFont(FontService.FontName.Rokkitt));
                        txtPlayerDetail.setTypeface(FontService.getInstance(getActivity()).getFont(FontService.FontName.Rokkitt));

                        // Set the player name.
                        txtPlayer.setText(player.getName());

                        // Set the player position and team.
                        String positionTeam = String.format(
                                "%s | %s", player.getPosition(), Helper.convertShortNameToFullName(player.getTeam())
                        );
                        // The detail line reads as the position, then " | ", then the team's full
                        // name from Helper, for example "WR | " followed by that name.
                        txtPlayerDetail.setText(positionTeam);

                        // Add the view to the content layout.
                        contentLayout.addView(view);
                    }
                }
            } catch (Exception ex) {
                // Do nothing.
            }

            // Show the empty layout when nothing was added.
            if (contentLayout.getChildCount() == 0) {
                scrollView.setVisibility(View.GONE);
                contentLayout.setVisibility(View.GONE);
                emptyLayout.setVisibility(View.VISIBLE);
                loadingLayout.setVisibility(View.GONE);
            }
            else {
                // Headers count as children too, so a franchise with an empty player list still
                // reaches this branch and shows only its header.
                scrollView.setVisibility(View.VISIBLE);
                contentLayout.setVisibility(View.VISIBLE);
                emptyLayout.setVisibility(View.GONE);
                loadingLayout.setVisibility(View.GONE);
            }
        }
    };

    /**
     * This callback comes after onCreateView, so the views that startLoading toggles are already
     * assigned.
     */
    @Override public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Get the passed in arguments.
        league = (League)getArguments().getSerializable("League");

        // Set the title.
        if (getActivity() != null && getActivity().getActionBar() != null) {
            getActivity().getActionBar().setTitle("Taxi Squad");
        }

        // Start loading the data, this method will handle the display.
        startLoading();
    }

    @Override public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_taxi_squad, null);
        contentLayout = (LinearLayout)rootView.findViewById(R.id.layContent);
        loadingLayout = (LinearLayout)rootView.findViewById(R.id.layLoading);
        emptyLayout = (LinearLayout)rootView.findViewById(R.id.layEmpty);
        scrollView = (ScrollView)rootView.findViewById(R.id.layScrollView);
        return rootView;
    }

    /**
     * Each call starts a new worker thread, and nothing cancels an earlier one. If the fetch
     * throws, franchises keeps its previous value. A network failure shows a toast through Helper,
     * and any other exception is dropped without notice.
     */
    public final void startLoading() {
        loadRunnable = new Runnable() {
            @Override public void run() {
                try {
                    // Get the taxi squad.
                    franchises = playerService.getTaxiSquad(getActivity(), league);
                } catch (Exception ex) {
                    // Check for a network exception.
                    if (Helper.isNetworkException(ex)) {
                        Helper.showNetworkExceptionToast(getActivity());
                    }
                }

                // Update the UI on the main thread.
                if (isAdded() && getActivity() != null) {
                    // The isAdded check skips the update when the fragment was detached during the
                    // fetch, when getActivity would return null.
                    getActivity().runOnUiThread(updateRunnable);
                }
            }
        };

        // Fire off the thread.
        Thread thread = new Thread(null, loadRunnable, "MagentoBackground");
        // Starting the thread before switching to the loading state is harmless: the worker's
        // update is queued on the UI thread and only runs after this method returns.
        thread.start();

        // Update the UI for loading.
        scrollView.setVisibility(View.GONE);
        contentLayout.setVisibility(View.GONE);
        emptyLayout.setVisibility(View.GONE);
        loadingLayout.setVisibility(View.VISIBLE);
    }
}
