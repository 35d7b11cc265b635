/*
 * Shows a live head-to-head fantasy matchup: the Matchup, League and week come from the launching
 * Intent, and a background thread reloads the league's live scores for that week. That thread
 * swaps the matchup field for the fetched entry with the same franchises. It then tags each player
 * with their NFL game's opponent and status, writes the position-ordered lineups back, and posts
 * updateViews to the UI thread. updateViews rebuilds the score headers and one row per position
 * group, pairing away and home players by index. A refresh runs on every onResume and on each
 * pull-to-refresh gesture, and each one starts a new thread.
 */
package com.cydarix.mfl.ui.activities;

import android.app.ActionBar;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.cydarix.mfl.R;
import com.cydarix.mfl.models.League;
import com.cydarix.mfl.models.Matchup;
import com.cydarix.mfl.models.Player;
import com.cydarix.mfl.services.LeagueService;
import com.cydarix.mfl.ui.BaseActivity;
import com.cydarix.mfl.utilities.Constants;
import com.cydarix.mfl.utilities.FontService;
import com.cydarix.mfl.utilities.Helper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import uk.co.senab.actionbarpulltorefresh.library.ActionBarPullToRefresh;
import uk.co.senab.actionbarpulltorefresh.library.PullToRefreshLayout;
import uk.co.senab.actionbarpulltorefresh.library.listeners.OnRefreshListener;

/**
 * An activity representing the specific matchup between two teams - the actual score tab (lineup entry souped up)
 */
public class MatchupActivity extends BaseActivity {

    /**
     * Starts as the Intent extra. fetchLiveScores replaces it on the background thread with the
     * matching live-score entry, and updateViews reads it on the UI thread.
     */
    private Matchup matchup;
    private League league;
    private TextView homeTeamName;
    private TextView homeTeamDetail;
    private TextView homeTeamScore;
    private TextView awayTeamName;
    private TextView awayTeamDetail;
    private TextView awayTeamScore;
    private LinearLayout contentLayout;
    private LinearLayout loadingLayout;
    private LinearLayout emptyLayout;
    private ScrollView scrollContainer;
    /**
     * Rebuilt on every startRefresh call, so it only holds the most recent fetch task.
     */
    private Runnable scoreRunnable;
    /**
     * Defaults to Constants.CurrentNflWeek when the Intent has no "Week" extra. It is used in the
     * title and in both score requests.
     */
    private int week;
    /**
     * Only ever assigned false, once a fetch finds no away franchise, so the away lineup work
     * stays skipped for the rest of this activity's life.
     */
    private boolean showAwayTeam = true;
    private PullToRefreshLayout pullToRefreshLayout;

    /**
     * When activity is started...
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_matchup);

        // get data from Intent
        matchup = (Matchup) getIntent().getSerializableExtra("Matchup");
        league = (League) getIntent().getSerializableExtra("League");
        // Returning here keeps the rest of onCreate from dereferencing a missing league. The
        // matchup extra is not checked.
        if (league == null) {
            finish();
            return;
        }
        week = getIntent().getIntExtra("Week", Constants.CurrentNflWeek);

        // get views
        contentLayout = findViewById(R.id.layContent);
        loadingLayout = findViewById(R.id.layLoading);
        emptyLayout = findViewById(R.id.layEmpty);
        scrollContainer = findViewById(R.id.layContainer);
        pullToRefreshLayout = findViewById(R.id.layPullToRefresh);

        // set up team info
        awayTeamName = (TextView) findViewById(R.id.txtAwayTeam);
        awayTeamName.setTypeface(FontService.getInstance(this).getFont(FontService.FontName.Rokkitt));
        awayTeamScore = (TextView) findViewById(R.id.txtAwayTeamScore);
        awayTeamScore.setTypeface(FontService.getInstance(this).getFont(FontService.FontName.Rokkitt));
        awayTeamDetail = (TextView) findViewById(R.id.txtAwayTeamDetail);
        awayTeamDetail.setTypeface(FontService.getInstance(this).getFont(FontService.FontName.Rokkitt));
        homeTeamName = (TextView) findViewById(R.id.txtHomeTeam);
        homeTeamName.setTypeface(FontService.getInstance(this).getFont(FontService.FontName.Rokkitt));
        homeTeamScore = (TextView) findViewById(R.id.txtHomeTeamScore);
        homeTeamScore.setTypeface(FontService.getInstance(this).getFont(FontService.FontName.Rokkitt));
        homeTeamDetail = (TextView) findViewById(R.id.txtHomeTeamDetail);
        homeTeamDetail.setTypeface(FontService.getInstance(this).getFont(FontService.FontName.Rokkitt));

        ActionBar actionBar = this.getActionBar();
        // getActionBar can return null, for example under a theme without an action bar, so the
        // title setup is skipped in that case.
        if (actionBar != null) {
            // display Home button
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setDisplayShowHomeEnabled(false);
            // action bar title
            actionBar.setTitle(String.format("Week %s - %s", week, league.getName()));
        }

        // setup pull-to-refresh
        ActionBarPullToRefresh.from(this)
                .theseChildrenArePullable(R.id.layContainer)
                .listener(new OnRefreshListener() {
                    @Override
                    public void onRefreshStarted(View view) {
                        // Passing false keeps the current rows visible while the pull indicator
                        // shows progress. updateViews clears the indicator with
                        // setRefreshComplete.
                        startRefresh(false);
                    }
                }).setup(pullToRefreshLayout);

        // let user know he can refresh the screen any time...
        final SharedPreferences settings = getSharedPreferences(Constants.SharedPrefsName, MODE_PRIVATE);
        boolean hasSeenDialog = settings.getBoolean(Constants.SharedPrefsHasSeenTipMatchupActivity, false);
        // Only "Don't show again" stores true. Pressing "OK" just dismisses the dialog, so the tip
        // appears again the next time the activity is created.
        if (!hasSeenDialog) {

            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle("Did you know?");
            builder.setMessage("You can refresh your matchup scores any time by swiping down from the top of the screen.");
            builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int id) {
                    dialog.cancel();
                }
            });
            builder.setNegativeButton("Don't show again", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int id) {
                    dialog.cancel();
                    SharedPreferences.Editor editor = settings.edit();
                    editor.putBoolean(Constants.SharedPrefsHasSeenTipMatchupActivity, true);
                    // apply writes the preference asynchronously, so the dialog closes without
                    // waiting on disk.
                    editor.apply();
                }
            });
            AlertDialog alert = builder.create();
            alert.show();
        }
    }

    /**
     * Create the Options menu (action bar)
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_matchup, menu);
        return true;
    }

    /**
     * Action bar click handler
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {

            // view MFL.com live scoring in webview
            case R.id.action_web_view:
                Intent intent = new Intent(MatchupActivity.this, MatchupWebActivity.class);
                // Passes the current matchup field, which may already be the refreshed copy from
                // fetchLiveScores.
                intent.putExtra("Matchup", matchup);
                intent.putExtra("League", league);
                startActivity(intent);
                break;

            // go up to parent activity
            case android.R.id.home:
                finish();
                break;

            default:
                return super.onOptionsItemSelected(item);
        }
        // Returning true marks the web-view and up items as handled. Other items fall through to
        // the base class.
        return true;
    }

    @Override
    public void onResume()
    {
        super.onResume();

        if (league == null) {
            finish();
        }

        if (pullToRefreshLayout != null) {
            // Shows the refresh indicator for the load started below. updateViews ends it when the
            // data is on screen.
            pullToRefreshLayout.setRefreshing(true);
        }

        // load matchup data in the background
        startRefresh(false);
    }

    /**
     * Start fetching the actual live scoring data
     */
    private void startRefresh(boolean showLoading) {
        // declare runnable and start it
        scoreRunnable = new Runnable() {
            public void run() {
                fetchLiveScores();
            }
        };
        // A new thread is started on every call, and fetchLiveScores runs on it.
        Thread thread = new Thread(null, scoreRunnable, "MagentoBackground");
        thread.start();

        // hide elements if needed and show loading view
        emptyLayout.setVisibility(View.GONE);
        if (showLoading) {
            scrollContainer.setVisibility(View.GONE);
            contentLayout.setVisibility(View.GONE);
            loadingLayout.setVisibility(View.VISIBLE);

        }
    }

    /**
     * Runnable that updates the screen with the loaded matchup data
     */
    private Runnable updateUiRunnable = new Runnable() {
        // Posted through runOnUiThread from the background fetch, because the views may only be
        // changed on the UI thread.
        public void run() {
            updateViews();
        }
    };

    /**
     * Code in this method needs to be run on a background thread
     */
    private void fetchLiveScores() {

        List<Player> homeLineup;

        try {
            // MFL LiveScores
            LeagueService leagueService = new LeagueService();
            // Fetches every league matchup for this week. The loop below picks out the one for
            // this screen.
            List<Matchup> matchupList = leagueService.getMflLiveScores(this, league, week);
            // find the matchup with the same franchises
            for (Matchup currentMatchup : matchupList) {
                if ( (currentMatchup.getHomeFranchise() != null
                        && currentMatchup.getAwayFranchise() != null)) {

                    if (currentMatchup.getHomeFranchise().getId().equals(matchup.getHomeFranchise().getId())
                            && currentMatchup.getAwayFranchise().getId().equals(matchup.getAwayFranchise().getId())) {
                        matchup = currentMatchup;
                        break;
                    }
                } else if (currentMatchup.getHomeFranchise() != null) {
                    if (currentMatchup.getHomeFranchise().getId().equals(matchup.getHomeFranchise().getId())) {
                        matchup = currentMatchup;
                        break;
                    }
                } else if (currentMatchup.getAwayFranchise() != null ) {
                    if (currentMatchup.getAwayFranchise().getId().equals(matchup.getAwayFranchise().getId())) {
                        matchup = currentMatchup;
                        break;
                    }
                }
            }

            // the opponent may be null, so need to double check for nulls for the below steps
            if (matchup.getAwayFranchise() == null) {
                showAwayTeam = false;
            }
            else {
                // Replaces the live-score franchise names with the names stored on the league,
                // looked up by franchise id.
                matchup.getAwayFranchise().setName(Helper.getFranchise(league, matchup.getAwayFranchise().getId()).getName());
            }

            matchup.getHomeFranchise().setName(Helper.getFranchise(league, matchup.getHomeFranchise().getId()).getName());

            // we have the matchup now, so order lineup by position so we can later match it up with the other team
            List<Player> awayLineup = null;
            if (showAwayTeam) {
                // Ordering by position lets updateViews walk both lineups group by group.
                awayLineup = Helper.orderPlayersByPosition(matchup.getAwayFranchise().getPlayers());
            }
            homeLineup = Helper.orderPlayersByPosition(matchup.getHomeFranchise().getPlayers());

            // NFL LiveScores
            List<Matchup> matchupsNfl = leagueService.getLiveNflScores(league, String.valueOf(week));

            //
            // LOOP FOR THE AWAY TEAM
            //
            if (showAwayTeam)
            {
                // Each player is compared against every NFL game. If the player's team is the away
                // side, the text is "@ " plus the home team and kickoff time. If it is the home
                // side, the text is "vs " plus the away team and kickoff. Remaining seconds then
                // adjust it: "0" gives "Final", "3600" keeps the kickoff text, and any other value
                // swaps the kickoff for the converted time left. For example, a team playing away
                // at BUF with "1800" left reads "@ BUF" followed by the converted 1800.
                for (Player player : awayLineup)
                {
                    // assign matchup info and final scores
                    for (Matchup nflMatchup : matchupsNfl) {
                        if (player.getTeam().equals(nflMatchup.getAwayTeam().getId())) {
                            player.setOpposingInfo("@ " + nflMatchup.getHomeTeam().getId() + " " + Helper.convertFromTimestampForSetLineup(nflMatchup.getKickoff()));
                            if (!Helper.isNullOrEmpty(player.getGameSecondsRemaining())) {
                                if (player.getGameSecondsRemaining().equals("0")) {
                                    player.setOpposingInfo("Final");
                                } else if (!player.getGameSecondsRemaining().equals("3600")) {
                                    player.setOpposingInfo("@ " + nflMatchup.getHomeTeam().getId() + " " + Helper.convertGameSecondRemaining(player.getGameSecondsRemaining()));
                                }
                            }
                        }
                        else if (player.getTeam().equals(nflMatchup.getHomeTeam().getId())) {
                            player.setOpposingInfo("vs " + nflMatchup.getAwayTeam().getId() + " " + Helper.convertFromTimestampForSetLineup(nflMatchup.getKickoff()));
                            if (!Helper.isNullOrEmpty(player.getGameSecondsRemaining())) {
                                if (player.getGameSecondsRemaining().equals("0")) {
                                    player.setOpposingInfo("Final");
                                } else if (!player.getGameSecondsRemaining().equals("3600")) {
                                    player.setOpposingInfo("vs " + nflMatchup.getAwayTeam().getId() + " " + Helper.convertGameSecondRemaining(player.getGameSecondsRemaining()));
                                }
                            }
                        }

                    }
                }
            }

            //
            // LOOP FOR THE HOME TEAM
            //
            for (Player player : homeLineup)
            {
                // assign matchup info and final scores
                for (Matchup nflMatchup : matchupsNfl) {
                    if (player.getTeam().equals(nflMatchup.getAwayTeam().getId())) {
                        player.setOpposingInfo("@ " + nflMatchup.getHomeTeam().getId() + " " + Helper.convertFromTimestampForSetLineup(nflMatchup.getKickoff()));
                        if (!Helper.isNullOrEmpty(player.getGameSecondsRemaining())) {
                            if (player.getGameSecondsRemaining().equals("0")) {
                                player.setOpposingInfo("Final");
                            } else if (!player.getGameSecondsRemaining().equals("3600")) {
                                player.setOpposingInfo("@ " + nflMatchup.getHomeTeam().getId() + " " + Helper.convertGameSecondRemaining(player.getGameSecondsRemaining()));
                            }
                        }
                    }
                    else if (player.getTeam().equals(nflMatchup.getHomeTeam().getId())) {
                        player.setOpposingInfo("vs " + nflMatchup.getAwayTeam().getId() + " " + Helper.convertFromTimestampForSetLineup(nflMatchup.getKickoff()));
                        if (!Helper.isNullOrEmpty(player.getGameSecondsRemaining())) {
                            if (player.getGameSecondsRemaining().equals("0")) {
                                player.setOpposingInfo("Final");
                            } else if (!player.getGameSecondsRemaining().equals("3600")) {
                                player.setOpposingInfo("vs " + nflMatchup.getAwayTeam().getId() + " " + Helper.convertGameSecondRemaining(player.getGameSecondsRemaining()));
                            }
                        }
                    }
                }
            }

            // update blob
            if (showAwayTeam) {
                // Stores the ordered, annotated lists back on the franchises, which is what
                // updateViews reads.
                matchup.getAwayFranchise().setPlayers(awayLineup);
            }
            matchup.getHomeFranchise().setPlayers(homeLineup);
        }
        catch (Exception ex) {
            // errors are ignored; the screen is updated with the data available
        }

        // update screen components (remove loading dialog, etc.)
        runOnUiThread(updateUiRunnable);
    }

    /**
     * Rebuilds the whole screen from the current matchup field. It must run on the UI thread.
     */
    private void updateViews() {

        // update team scores
        homeTeamName.setText(Helper.toHtml(matchup.getHomeFranchise().getName()));
        homeTeamScore.setText(matchup.getHomeFranchise().getScore());
        // "Final" is shown only when both counts are the string "0". Counts of "2" and "5" read "2
        // playing, 5 to play".
        if (matchup.getHomeFranchise().getPlayersCurrentlyPlaying().equals("0") && matchup.getHomeFranchise().getPlayersYetToPlay().equals("0")) {
            homeTeamDetail.setText("Final");
        } else {
            homeTeamDetail.setText(String.format("%s playing, %s to play", matchup.getHomeFranchise().getPlayersCurrentlyPlaying(), matchup.getHomeFranchise().getPlayersYetToPlay()));
        }
        // With no away franchise, the away header views are left as they were.
        if (matchup.getAwayFranchise() != null) {
            awayTeamName.setText(Helper.toHtml(matchup.getAwayFranchise().getName()));
            awayTeamScore.setText(matchup.getAwayFranchise().getScore());
            if (matchup.getAwayFranchise().getPlayersCurrentlyPlaying().equals("0") && matchup.getAwayFranchise().getPlayersYetToPlay().equals("0")) {
                awayTeamDetail.setText("Final");
            } else {
                awayTeamDetail.setText(String.format("%s playing, %s to play", matchup.getAwayFranchise().getPlayersCurrentlyPlaying(), matchup.getAwayFranchise().getPlayersYetToPlay()));
            }
        }

        // get positions from league
        LeagueService leagueService = new LeagueService();
        // Each entry is a position group. The " & " replacement further down shows that groups can
        // join positions with "+".
        ArrayList<String> positions = leagueService.getLeaguePositions(league);
        int longestListLength = 0;
        HashMap<String,String> mapPlayerIds = new HashMap<>();

        // clear the container
        contentLayout.removeAllViews();
        LayoutInflater inflater = (LayoutInflater)this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // players of each team for the current position
        List<Player> awayPlayers;
        List<Player> homePlayers;

        // create UI for head-to-head
        for (String pos : positions) {

            // set up
            awayPlayers = new ArrayList<Player>();
            homePlayers = new ArrayList<Player>();

            // away lineup
            if (matchup.getAwayFranchise() != null) {
                if (matchup.getAwayFranchise().getPlayers() != null) {
                    if (matchup.getAwayFranchise().getPlayers() != null) {
                        for (Player player : matchup.getAwayFranchise().getPlayers()) {
                            if (!Helper.isNullOrEmpty(player.getPosition())) {
                                // A substring test, so a player at "RB" falls into a group named
                                // "RB+WR" as well as "RB".
                                if (pos.contains(player.getPosition())) {
                                    awayPlayers.add(player);
                                }
                            }
                        }
                    }
                }
            }

            //
            // home lineup
            //
            if (matchup.getHomeFranchise() != null) {
                if (matchup.getHomeFranchise().getPlayers() != null) {
                    if (matchup.getHomeFranchise().getPlayers() != null) {
                        for (Player player : matchup.getHomeFranchise().getPlayers()) {
                            if (!Helper.isNullOrEmpty(player.getPosition())) {
                                if (pos.contains(player.getPosition())) {
                                    homePlayers.add(player);
                                }
                            }
                        }
                    }
                }
            }

            // The row count is the longer list's length. With 3 away and 2 home players, 3 rows
            // are built and the third has an empty home side.
            if (awayPlayers.size() > homePlayers.size()) {
                longestListLength =  awayPlayers.size();
            } else {
                longestListLength = homePlayers.size();
            }

            // only build UI if players found
            if (longestListLength > 0) {
                // headers
                View vHeader = inflater.inflate(R.layout.item_scoring_detail_header, null);
                TextView txtPosition = (TextView)vHeader.findViewById(R.id.txtPosition);
                // A group named "RB+WR" is shown as "RB & WR".
                txtPosition.setText(pos.replace("+"," & "));
                txtPosition.setTypeface(FontService.getInstance(this).getFont(FontService.FontName.RokkittBold));
                contentLayout.addView(vHeader);

                // info
                for (int i = 0; i < longestListLength; i++) {

                    Player awayPlayer = null;
                    Player homePlayer = null;

                    // away team
                    try {
                        // The shorter list throws at indexes past its end. The catch leaves that
                        // side null, so its row cells stay blank.
                        awayPlayer = awayPlayers.get(i);
                    } catch (Exception ex) {
                        // the shorter list has no player at this index
                    }

                    // home team
                    try {
                        homePlayer = homePlayers.get(i);
                    } catch (Exception ex) {
                        // the shorter list has no player at this index
                    }

                    if (awayPlayer!=null || homePlayer!=null) {

                        View vItem = inflater.inflate(R.layout.item_scoring_detail_player, null);
                        TextView txtAwayName = vItem.findViewById(R.id.txtAwayName);
                        TextView txtAwayScore = vItem.findViewById(R.id.txtAwayScore);
                        TextView txtAwayTeam = vItem.findViewById(R.id.txtAwayTeam);
                        TextView txtHomeName = vItem.findViewById(R.id.txtHomeName);
                        TextView txtHomeScore = vItem.findViewById(R.id.txtHomeScore);
                        TextView txtHomeTeam = vItem.findViewById(R.id.txtHomeTeam);

                        // set font
                        txtAwayName.setTypeface(FontService.getInstance(this).getFont(FontService.FontName.Rokkitt));
                        txtAwayScore.setTypeface(FontService.getInstance(this).getFont(FontService.FontName.Rokkitt));
                        txtAwayTeam.setTypeface(FontService.getInstance(this).getFont(FontService.FontName.Rokkitt));

                        txtHomeName.setTypeface(FontService.getInstance(this).getFont(FontService.FontName.Rokkitt));
                        txtHomeScore.setTypeface(FontService.getInstance(this).getFont(FontService.FontName.Rokkitt));
                        txtHomeTeam.setTypeface(FontService.getInstance(this).getFont(FontService.FontName.Rokkitt));

                        if (awayPlayer != null) {
                            // Spaces become line breaks so multi-word names stack within the
                            // narrow cell.
                            txtAwayName.setText(awayPlayer.getName().replace(" ", "\n"));
                            txtAwayScore.setText(awayPlayer.getScore());
                            txtAwayTeam.setText(awayPlayer.getOpposingInfo());

                            mapPlayerIds.put(awayPlayer.getId(), awayPlayer.getId());
                        }

                        if (homePlayer != null) {
                            txtHomeName.setText(homePlayer.getName().replace(" ", "\n"));
                            txtHomeScore.setText(homePlayer.getScore());
                            txtHomeTeam.setText(homePlayer.getOpposingInfo());

                            mapPlayerIds.put(homePlayer.getId(), homePlayer.getId());
                        }
                        contentLayout.addView(vItem);
                    }
                }
            }
        }

        // if new list is empty, show empty view
        if (contentLayout.getChildCount() == 0) {
            scrollContainer.setVisibility(View.GONE);
            contentLayout.setVisibility(View.GONE);
            emptyLayout.setVisibility(View.VISIBLE);

        } else {
            scrollContainer.setVisibility(View.VISIBLE);
            contentLayout.setVisibility(View.VISIBLE);
            emptyLayout.setVisibility(View.GONE);

        }
        loadingLayout.setVisibility(View.GONE);
        // Ends the indicator started by onResume or by the pull gesture.
        pullToRefreshLayout.setRefreshComplete();
    }
}
