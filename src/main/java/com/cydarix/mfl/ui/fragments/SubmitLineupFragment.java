/*
 * Shows this franchise's roster for a chosen week, grouped under the league's position headers
 * with a checkbox for each starter, and sends the checked players to the league server as that
 * week's lineup. refresh starts a background thread that runs fetchData. fetchData loads the
 * roster, injury reports, weekly results and live scores, marks starters, adds opponent and rank
 * text, builds the headers and sorts, then posts updateViewsRunnable to the UI thread. That
 * runnable rebuilds the rows and refills selectedIds, which the checkbox listeners keep in step
 * with the user's choices. submitLineup joins those ids, sends them on another thread, stores the
 * reply in result and posts showResultRunnable, which shows a toast or an error dialog or starts
 * reauthorization. The fields week, roster, positionHeaders, selectedIds and result are written on
 * background threads or in callbacks and read by the UI runnables.
 */
package com.cydarix.mfl.ui.fragments;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Fragment;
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
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.cydarix.mfl.R;
import com.cydarix.mfl.models.Franchise;
import com.cydarix.mfl.models.InjuryReport;
import com.cydarix.mfl.models.League;
import com.cydarix.mfl.models.Matchup;
import com.cydarix.mfl.models.Player;
import com.cydarix.mfl.models.Position;
import com.cydarix.mfl.services.LeagueService;
import com.cydarix.mfl.ui.activities.ReauthorizeFranchiseActivity;
import com.cydarix.mfl.utilities.Constants;
import com.cydarix.mfl.utilities.ExceptionHelper;
import com.cydarix.mfl.utilities.FontService;
import com.cydarix.mfl.utilities.Helper;
import com.cydarix.mfl.utilities.NameComparator;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * onCreateView binds the four layouts before onActivityCreated calls refresh, which changes their
 * visibility, so that order is required.
 */
public class SubmitLineupFragment extends Fragment {

    public View rootView;
    public League league;
    public LinearLayout contentLayout;
    public LinearLayout loadingLayout;
    public LinearLayout emptyLayout;
    public ScrollView scrollView;
    /**
     * Holds the week number as text, such as "7"; it is parsed to an int for injury reports and
     * placed as-is in the title, the request URL and the success toast.
     */
    public String week;
    /**
     * Loaded and sorted by fetchData; its Player objects carry the starter flag and the opponent
     * text that updateViewsRunnable displays.
     */
    public List<Player> roster;
    public LeagueService leagueService = new LeagueService();
    /**
     * This franchise's entry in the selected week's results, found by matching the league's
     * franchise id.
     */
    public Franchise myFranchise = null;
    public Runnable loadRunnable;
    public List<InjuryReport> injuryReports;
    /**
     * Each entry has the form "NAME - Select LIMIT"; updateViewsRunnable splits the name back out
     * to find the position codes.
     */
    public List<String> positionHeaders;
    /**
     * Ids of the checked players, without duplicates; rebuilt on every view update and joined by
     * submitLineup.
     */
    public List<String> selectedIds = new ArrayList<String>();
    /**
     * Comma-joined player ids sent as the STARTERS request parameter.
     */
    public String starters;
    /**
     * Raw response body of the last submission, or null when the request failed.
     */
    public String result;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setHasOptionsMenu(true);
        // The league arrives in the fragment arguments under "League"; the week starts at the
        // current week from Constants.
        league = (League) getArguments().getSerializable("League");
        week = String.valueOf(Constants.CurrentNflWeek);

        refresh();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a reauthorization that returns OK stores the new token; the lineup is not sent
        // again, so the user has to submit once more.
        if (resultCode == Activity.RESULT_OK && requestCode == Constants.RequestCodeUnauthorized) {
            league.setFranchiseAuthToken(data.getStringExtra("FranchiseAuthToken"));
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu_submit_lineup, menu);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_submit_lineup, null);
        contentLayout = (LinearLayout) rootView.findViewById(R.id.layContent);
        loadingLayout = (LinearLayout) rootView.findViewById(R.id.layLoading);
        emptyLayout = (LinearLayout) rootView.findViewById(R.id.layEmpty);
        scrollView = (ScrollView) rootView.findViewById(R.id.layScrollView);
        return rootView;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The week item reloads data for another week, and the submit item sends the checked
        // players.
        switch (item.getItemId()) {
            case R.id.itWeek:
                showWeekPicker();
                return true;
            case R.id.itSubmit:
                submitLineup();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * The new token comes back through onActivityResult under the same request code.
     */
    public final void startReauthorizeActivity() {
        Intent intent = new Intent(getActivity(), ReauthorizeFranchiseActivity.class);
        intent.putExtra("League", league);
        startActivityForResult(intent, Constants.RequestCodeUnauthorized);
    }

    /**
     * Runs on the thread started by refresh; each service call blocks, and the fields it fills are
     * read later by updateViewsRunnable on the UI thread.
     */
    public final void fetchData() {
        try {
            roster = leagueService.getMyRoster(getActivity(), league, league.getFranchiseId());

            // get injury reports for the selected week
            int week = Integer.parseInt(this.week);
            injuryReports = leagueService.getInjuryReports(getActivity(), league, week);

            String state = "";
            // Weekly results list each franchise's players with starter flags; live scores give
            // each game's teams, kickoff and rush and pass ranks.
            List<Franchise> franchises = leagueService.getWeeklyResults(getActivity(), league, this.week);
            List<Matchup> matchups = leagueService.getLiveNflScores(league, this.week);

            // A week that does not list this franchise takes the null path below, not the last
            // week's franchise.
            myFranchise = null;
            for (Franchise franchise : franchises) {
                if (franchise.getId().equals(league.getFranchiseId())) {
                    myFranchise = franchise;
                    break;
                }
            }

            // When the franchise is absent, positionHeaders is not rebuilt, so the headers from an
            // earlier fetch are kept, or none appear on the first load.
            if (myFranchise == null) {
                // skip the roster update and sorting, but still refresh the views
                if (isAdded() && getActivity() != null) getActivity().runOnUiThread(updateViewsRunnable);
                return;
            }

            // A player's starter flag is only ever set to true here, when the week's results list
            // that id as a starter.
            for (Player player : roster) {
                if (player == null) continue;
                if (myFranchise.getPlayers() != null) {
                    for (Player starter : myFranchise.getPlayers()) {
                        if (starter != null && player.getId().equals(starter.getId()) && starter.isStarter()) {
                            player.setStarter(true);
                        }
                    }
                }

                // A player classed as "OFF" gets the opponent's defensive ranks; every other
                // player gets the opponent's offensive ranks.
                state = Helper.offenseOrDefense(player);

                // Each game is checked against the player's team. Away players get "@" plus the
                // home team, and home players get "vs" plus the away team, each followed by the
                // formatted kickoff. If the team is in no game, opposingInfo stays unset.
                for (Matchup matchup : matchups) {
                    if (player.getTeam() != null) {
                        if (player.getTeam().equals(matchup.getAwayTeam().getId())) {
                            player.setOpposingInfo("@" + matchup.getHomeTeam().getId() + " " + Helper.convertFromTimestampForSetLineup(matchup.getKickoff()));

                            if (state.equals("OFF")) {
                                player.setOpposingTeamInfo("Rush: " + matchup.getHomeTeam().getRushDefenseRank() + ", Pass: " + matchup.getHomeTeam().getPassDefenseRank());
                            } else {
                                player.setOpposingTeamInfo("Rush: " + matchup.getHomeTeam().getRushOffenseRank() + ", Pass: " + matchup.getHomeTeam().getPassOffenseRank());
                            }
                        } else if (player.getTeam().equals(matchup.getHomeTeam().getId())) {
                            player.setOpposingInfo("vs " + matchup.getAwayTeam().getId() + " " + Helper.convertFromTimestampForSetLineup(matchup.getKickoff()));

                            if (state.equals("OFF")) {
                                player.setOpposingTeamInfo("Rush: " + matchup.getAwayTeam().getRushDefenseRank() + ", Pass: " + matchup.getAwayTeam().getPassDefenseRank());
                            } else {
                                player.setOpposingTeamInfo("Rush: " + matchup.getAwayTeam().getRushOffenseRank() + ", Pass: " + matchup.getAwayTeam().getPassOffenseRank());
                            }
                        }
                    } else {
                        // A player with no team gets "NA", but only when there is at least one
                        // game to loop over.
                        player.setOpposingInfo("NA");
                    }
                }
            }

            // For example, a position named "RB+WR" with a limit of 2 becomes "RB+WR - Select 2".
            positionHeaders = new ArrayList<String>();
            for (Position position : league.getPositions()) {
                positionHeaders.add(position.getName() + " - Select " + position.getLimit());
            }

        } catch (Exception ex) {
            // A network failure, which the services pass on wrapped, gets the usual toast, and the
            // views refresh from what is loaded.
            if (ExceptionHelper.isNetworkException(ex))
                Helper.showNetworkExceptionToast(getActivity());
            if (isAdded() && getActivity() != null) getActivity().runOnUiThread(updateViewsRunnable);
            return;
        }

        try {
            // Sorts by name with NameComparator; if sorting throws, the roster keeps its fetched
            // order and is still shown.
            Collections.sort(roster, new NameComparator());
        } catch (Exception ex) {
        }

        // Posted only while the fragment is attached. Otherwise this fetch's result is
        // not shown.
        if (isAdded() && getActivity() != null) getActivity().runOnUiThread(updateViewsRunnable);
    }

    /**
     * Runs on the UI thread and rebuilds every row from roster, positionHeaders and injuryReports.
     * Any exception stops the rebuild partway, and the visibility step below still runs.
     */
    public Runnable updateViewsRunnable = new Runnable() {
        @Override
        public void run() {
            try {
                contentLayout.removeAllViews();
                // rebuilt from the starters shown below
                selectedIds.clear();
                LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

                if (positionHeaders != null) {
                    for (String positionHeader : positionHeaders) {
                        View view = inflater.inflate(R.layout.item_submit_lineup_header, null);
                        TextView textPosition = (TextView) view.findViewById(R.id.txtPosition);
                        // Shown with " & " in place of "+", so "RB+WR - Select 2" reads "RB & WR -
                        // Select 2".
                        textPosition.setText(positionHeader.replace("+", " & "));
                        // set up fonts
                        textPosition.setTypeface(FontService.getInstance(getActivity()).getFont(FontService.FontName.RokkittBold));
                        contentLayout.addView(view);

                        // Recovers the position codes from the header: "RB+WR - Select 2" yields
                        // ["RB", "WR"]. The roster is scanned once for each header, so rows follow
                        // the header order.
                        String[] positions = positionHeader.split(" - ")[0].split("\\+");

                        // A player whose position matches a code gets a row under that header, so
                        // one player can appear under several headers.
                        for (final Player player : roster) {

                            for (String pos : positions)
                                if (player != null && player.getPosition() != null && player.getPosition().equals(pos)) {
                                    view = inflater.inflate(R.layout.item_submit_lineup_player, null);
                                    TextView textName = (TextView) view.findViewById(R.id.txtName);
                                    TextView textInjury = (TextView) view.findViewById(R.id.txtInjuryStatus);
                                    TextView textTeam = (TextView) view.findViewById(R.id.txtTeam);
                                    TextView textRanks = (TextView) view.findViewById(R.id.txtRanks);
                                    CheckBox checkBox = (CheckBox) view.findViewById(R.id.cbStart);

                                    // A starter listed under two headers is still one id.
                                    if (player.isStarter()) {
                                        // The box is checked before its listener is attached, so
                                        // this initial state does not fire the listener, and the
                                        // id is added directly instead.
                                        checkBox.setChecked(true);
                                        if (!selectedIds.contains(player.getId()))
                                            selectedIds.add(player.getId());
                                    }

                                    // Keeps selectedIds in step with the box; unchecking removes
                                    // the id even if the same player is still checked under
                                    // another header.
                                    checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                                        @Override
                                        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                                            if (isChecked) {
                                                if (!selectedIds.contains(player.getId()))
                                                    selectedIds.add(player.getId());
                                            } else {
                                                selectedIds.remove(player.getId());
                                            }
                                        }
                                    });

                                    // set up fonts
                                    textName.setTypeface(FontService.getInstance(getActivity()).getFont(FontService.FontName.Rokkitt));
                                    textInjury.setTypeface(FontService.getInstance(getActivity()).getFont(FontService.FontName.RokkittBold));
                                    textTeam.setTypeface(FontService.getInstance(getActivity()).getFont(FontService.FontName.Rokkitt));
                                    textRanks.setTypeface(FontService.getInstance(getActivity()).getFont(FontService.FontName.Rokkitt));

                                    textName.setText(player.getName());

                                    // Uses the first report whose player id matches, ignoring
                                    // case. "IR" is shown in full, and any other status shows only
                                    // its first letter, so "Questionable" becomes "Q".
                                    if (injuryReports != null) {
                                        for (InjuryReport injury : injuryReports) {
                                            if (injury.getPlayer().getId().equalsIgnoreCase(player.getId())) {
                                                String status = injury.getStatus().equalsIgnoreCase("IR") ? injury.getStatus() : injury.getStatus().substring(0, 1);

                                                textInjury.setText(status);
                                                break;
                                            }
                                        }
                                    }

                                    // No opponent text means no game matched this player's team. A
                                    // team of "FA" is shown as Free Agent and any other team as
                                    // Bye, and the ranks line is hidden in both cases.
                                    if (player.getOpposingInfo() != null) {
                                        textTeam.setText(player.getOpposingInfo());
                                        textRanks.setVisibility(View.VISIBLE);

                                        String projection = "Projected: ";
                                        // Example: a projection of "12.5" and ranks of "Rush: 3,
                                        // Pass: 10" give "Projected: 12.5, Opposing Ranks: Rush:
                                        // 3, Pass: 10". "Rush: , Pass: " is what empty rank values
                                        // produce, and it is shown as NA.
                                        projection += !Helper.isNullOrEmpty(player.getProjScore()) ? player.getProjScore() + ", " : "NA, ";
                                        String opposingRanks = "Opposing Ranks: ";
                                        opposingRanks += !Helper.isNullOrEmpty(player.getOpposingTeamInfo()) && !player.getOpposingTeamInfo().equals("Rush: , Pass: ") ? player.getOpposingTeamInfo() : "NA";
                                        textRanks.setText(projection + opposingRanks);
                                    } else {
                                        if (player.getTeam().equals("FA")) {
                                            textTeam.setText(String.format("Free Agent"));
                                            textRanks.setVisibility(View.GONE);
                                        } else {
                                            textTeam.setText(String.format("Bye"));
                                            textRanks.setVisibility(View.GONE);
                                        }
                                    }

                                    contentLayout.addView(view);
                                }
                        }
                    }
                }
            } catch (Exception ex) {
            }

            // Replaces the loading view that refresh showed, with the empty view when no header or
            // row was added.
            if (contentLayout.getChildCount() == 0) {
                scrollView.setVisibility(View.GONE);
                contentLayout.setVisibility(View.GONE);
                emptyLayout.setVisibility(View.VISIBLE);
                loadingLayout.setVisibility(View.GONE);
            } else {
                scrollView.setVisibility(View.VISIBLE);
                contentLayout.setVisibility(View.VISIBLE);
                emptyLayout.setVisibility(View.GONE);
                loadingLayout.setVisibility(View.GONE);
            }
        }
    };

    /**
     * Posted after a submission. It always brings the content back; a null result, from a failed
     * request, shows nothing further.
     */
    public Runnable showResultRunnable = new Runnable() {
        @Override
        public void run() {
            scrollView.setVisibility(View.VISIBLE);
            contentLayout.setVisibility(View.VISIBLE);
            emptyLayout.setVisibility(View.GONE);
            loadingLayout.setVisibility(View.GONE);

            if (result != null) {
                // Any reply containing "error" is checked for a reauthorization need first.
                // Otherwise the wrapper markup is stripped and each encoded line break becomes a
                // newline, so the dialog lists only the messages.
                if (result.contains("error")) {

                    if (Helper.isReauthorizationRequired(result))
                    {
                        startReauthorizeActivity();
                    }
                    else
                    {
                        result = result.replace("<?xml version=\"1.0\" encoding=\"utf-8\"?><error>Error(s) submitting lineup: &lt;br/&gt;", "");
                        result = result.replace("</error>", "");
                        result = result.replace("&lt;br/&gt;", "\n");

                        new AlertDialog.Builder(getActivity())
                                .setTitle("Set Lineup Error")
                                .setMessage(result)
                                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                    }
                                }).create().show();
                    }
                } else if (result.contains("<status>OK</status>")) {
                    Toast.makeText(getActivity(), String.format("Your lineup has been submitted for Week %s.", week), Toast.LENGTH_LONG).show();
                }
            }
        }
    };

    public final void showWeekPicker() {
        // Offers 21 weeks. The chosen label loses its "Week " prefix, so index 4, "Week 5", sets
        // week to "5".
        final CharSequence[] items = {
                "Week 1",
                "Week 2",
                "Week 3",
                "Week 4",
                "Week 5",
                "Week 6",
                "Week 7",
                "Week 8",
                "Week 9",
                "Week 10",
                "Week 11",
                "Week 12",
                "Week 13",
                "Week 14",
                "Week 15",
                "Week 16",
                "Week 17",
                "Week 18",
                "Week 19",
                "Week 20",
                "Week 21"
        };

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle("Select Week");
        builder.setItems(items, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int item) {
                week = items[item].toString().replace("Week ", "");
                // Reloads roster, starters and opponents for the newly chosen week.
                refresh();
            }
        }).show();
    }

    public final void submitLineup() {
        // At least one checked player is required, which also keeps the join below from trimming
        // an empty string.
        if (selectedIds == null || selectedIds.size() == 0) {
            Toast.makeText(getActivity(), "Please select players for your lineup.", Toast.LENGTH_LONG).show();
            return;
        }

        // Joins the ids and drops the trailing comma: ["101", "205"] becomes "101,205," and then
        // "101,205".
        starters = "";
        for (String playerId : selectedIds) {
            starters += playerId + ",";
        }
        starters = starters.substring(0, starters.length() - 1);

        // Runs off the UI thread because the network request blocks.
        Runnable submitRunnable = new Runnable() {
            @Override
            public void run() {
                // a failed request must not show the previous submission's response
                result = null;
                try {
                    // The server number, league id, week and starters all come from fields; the
                    // franchise auth token travels as the MFL_USER_ID cookie.
                    URL url = new URL("https://www" + league.getMflBaseServerId() + ".myfantasyleague.com/2020/import?TYPE=lineup&L=" + league.getId() + "&W=" + week + "&STARTERS=" + starters);
                    URLConnection connection = url.openConnection();
                    connection.setAllowUserInteraction(false);
                    connection.setDoOutput(true);
                    connection.addRequestProperty("Cookie", "MFL_USER_ID=" + league.getFranchiseAuthToken() + ";");
                    // Lines are joined without separators, so showResultRunnable searches one
                    // continuous string for its markers.
                    BufferedReader in = new BufferedReader(new InputStreamReader(connection.getInputStream()));
                    StringBuilder builder = new StringBuilder();
                    String line;
                    while ((line = in.readLine()) != null) {
                        builder.append(line);
                    }
                    in.close();
                    result = builder.toString();
                } catch (Exception ex) {
                    // The lineup was not sent, which the user is told.
                    Helper.showNetworkExceptionToast(getActivity());
                }

                // Posted only while the fragment is attached. Otherwise the loading view stays
                // until the next refresh.
                if (isAdded() && getActivity() != null) getActivity().runOnUiThread(showResultRunnable);
            }
        };

        // The loading view stays visible until showResultRunnable replaces it.
        scrollView.setVisibility(View.GONE);
        contentLayout.setVisibility(View.GONE);
        emptyLayout.setVisibility(View.GONE);
        loadingLayout.setVisibility(View.VISIBLE);

        new Thread(null, submitRunnable, "MagentoBackground").start();
    }

    /**
     * Called on the UI thread from onActivityCreated and from the week picker. Because
     * updateViewsRunnable can only run after this method returns, the loading view set at the end
     * cannot hide freshly loaded rows.
     */
    public final void refresh() {

        if (getActivity() != null && getActivity().getActionBar() != null)
            getActivity().getActionBar().setTitle("Week " + week + " - Submit Lineup");

        loadRunnable = new Runnable() {
            @Override
            public void run() {
                fetchData();
            }
        };

        // Each call starts a new thread, and nothing stops a fetch that is already running.
        Thread thread = new Thread(null, loadRunnable, "MagentoBackground");
        thread.start();

        scrollView.setVisibility(View.GONE);
        contentLayout.setVisibility(View.GONE);
        emptyLayout.setVisibility(View.GONE);
        loadingLayout.setVisibility(View.VISIBLE);
    }

}
