/*
 * Shows one player's details for a league and lets the user run roster and watch-list actions on
 * that player. onCreate reads the Player and League extras and calls loadFranchiseData. That
 * method fetches the player's status and the user's watch list on a worker thread, plus the taxi
 * squad and injured reserve lists when the player is on the user's own roster, then posts
 * refreshRunnable to fill the views. The action menu is built from the status and flags that load
 * leaves in fields. A confirmed choice goes to performAction, whose background call ends in
 * toastRunnable, which reloads everything.
 */
package com.cydarix.mfl.ui.activities;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.cydarix.mfl.R;
import com.cydarix.mfl.models.Franchise;
import com.cydarix.mfl.models.League;
import com.cydarix.mfl.models.Player;
import com.cydarix.mfl.models.PlayerStatus;
import com.cydarix.mfl.services.LeagueService;
import com.cydarix.mfl.services.PlayerService;
import com.cydarix.mfl.ui.BaseActivity;
import com.cydarix.mfl.utilities.Constants;
import com.cydarix.mfl.utilities.FontService;
import com.cydarix.mfl.utilities.Helper;
import com.cydarix.mfl.utilities.UnauthorizedException;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class PlayerDetailActivity extends BaseActivity {

    private Player player;
    private League league;
    /**
     * Filled by loadFranchiseData off the UI thread and null until a status fetch succeeds; while
     * null, the action menu drops every status-dependent choice and the status text stays as laid
     * out.
     */
    private PlayerStatus playerStatus;
    /**
     * Name of the user's own franchise in this league; a player status equal to it means the
     * player is on the user's roster.
     */
    private String ownFranchiseName;

    /**
     * These three flags are recomputed on every load and decide which half of each toggle pair the
     * action menu offers.
     */
    private boolean inTaxiSquad = false;
    private boolean onWatchList = false;
    private boolean inInjuredReserve = false;

    private PlayerService playerService = new PlayerService();
    private LeagueService leagueService = new LeagueService();

    /**
     * Shown while an action runs and cancelled by toastRunnable.
     */
    private ProgressDialog progressDialog;
    /**
     * Message returned by the last action's service call, shown by toastRunnable.
     */
    private String actionResult;

    private TextView nameText;
    private TextView teamText;
    private TextView collegeText;
    private TextView positionText;
    private TextView heightText;
    private TextView weightText;
    private TextView birthdateText;
    private TextView ageText;
    private TextView draftYearText;
    private TextView draftRoundText;
    private TextView draftPickText;
    private TextView statusText;
    private LinearLayout salaryLayout;
    private TextView salaryText;

    private LinearLayout loadingLayout;
    private ScrollView scrollView;

    /**
     * Only a successful return from the reauthorization screen that reauthorizeRunnable starts is
     * handled. Its new franchise token replaces the one on the league object that later service
     * calls receive. The failed action is not retried here; the user picks it again from the menu.
     */
    @Override
    public void onActivityResult(int requestCode,int resultCode,Intent data){

        super.onActivityResult(requestCode, resultCode, data);

        //Make sure the request was successful
        if (resultCode == RESULT_OK) {
            if (requestCode == Constants.RequestCodeUnauthorized) {
                league.setFranchiseAuthToken(data.getStringExtra("FranchiseAuthToken"));
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_player_detail);

        loadingLayout = (LinearLayout) findViewById(R.id.layLoading);
        scrollView = (ScrollView) findViewById(R.id.layScrollView);

        player = (Player)getIntent().getSerializableExtra("Player");
        league = (League)getIntent().getSerializableExtra("League");

        // Without a named player there is nothing to show, so the screen closes before touching
        // the action bar or any view.
        if(player == null || player.getName() == null)
        {
            finish();
            return;
        }

        getActionBar().setDisplayHomeAsUpEnabled(true);
        getActionBar().setDisplayShowHomeEnabled(false);
        getActionBar().setTitle("Player Detail");

        //Set your fonts
        Typeface typeFace = FontService.getInstance(this).getFont(FontService.FontName.RokkittBold);

        nameText = (TextView)findViewById(R.id.txtName);
        nameText.setTypeface(typeFace);

        teamText = (TextView)findViewById(R.id.txtTeam);
        collegeText = (TextView)findViewById(R.id.txtCollege);
        positionText = (TextView)findViewById(R.id.txtPosition);
        heightText = (TextView)findViewById(R.id.txtHeight);
        weightText = (TextView)findViewById(R.id.txtWeight);
        birthdateText = (TextView)findViewById(R.id.txtDob);
        ageText = (TextView)findViewById(R.id.txtAge);
        draftYearText = (TextView)findViewById(R.id.txtDraftYear);
        draftRoundText = (TextView)findViewById(R.id.txtDraftRound);
        draftPickText = (TextView)findViewById(R.id.txtDraftPick);
        statusText = (TextView)findViewById(R.id.txtStatus);
        salaryLayout = (LinearLayout)findViewById(R.id.laySalary);
        salaryText = (TextView)findViewById(R.id.txtSalary);

        // Runs last because the load toggles the loading and scroll layouts and ends in
        // populateDetails, so every view must already be looked up.
        loadFranchiseData();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_player_detail, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                return true;

            case R.id.action_actions:
                showActionMenu();
                return true;

            case R.id.action_web_view:
                // Passes the same Player and League extras that PlayerDetailWebActivity reads in
                // its own onCreate.
                Intent intent = new Intent(this, PlayerDetailWebActivity.class);
                intent.putExtra("Player", player);
                intent.putExtra("League", league);
                startActivity(intent);
                return true;

            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Runs on the UI thread through refreshRunnable, after loadFranchiseData has set playerStatus.
     */
    private void populateDetails() {

        nameText.setText(player.getName());
        positionText.setText(player.getPosition());

        heightText.setText(Helper.formatHeight(player.getHeight()));

        // The leading comma is there because the weight is shown right after the height, e.g.
        // "215" becomes ", 215 lbs".
        if (!Helper.isNullOrEmpty(player.getWeight()))
            weightText.setText(String.format(", %s lbs", player.getWeight()));
        else
            weightText.setText("NA");

        teamText.setText(Helper.convertShortNameToFullName(player.getTeam()));

        // The birthdate arrives as epoch seconds in a string; if parseLong throws on it,
        // refreshRunnable catches the exception, and the views after this one keep their layout
        // text.
        if (!Helper.isNullOrEmpty(player.getBirthdate())) {
            SimpleDateFormat sdf = new SimpleDateFormat("MMM d, yyyy");
            Date date = new Date(Long.parseLong(player.getBirthdate()) * 1000L); // *1000 is to convert seconds to milliseconds
            birthdateText.setText(sdf.format(date));
        } else {
            birthdateText.setText("NA");
        }
        ageText.setText(String.format(" (Age %s)", Helper.findAge(player.getBirthdate())));

        draftYearText.setText(player.getDraftYear());
        // Round and pick are written only together, so if either is missing the draft year appears
        // without a partial suffix.
        if (!Helper.isNullOrEmpty(player.getDraftRound()) && !Helper.isNullOrEmpty(player.getDraftPick())) {
            draftRoundText.setText(String.format(": %s Round", Helper.ordinal(player.getDraftRound())));
            draftPickText.setText(String.format(", %s Pick", Helper.ordinal(player.getDraftPick())));
        }

        collegeText.setText(player.getCollege());

        if(playerStatus != null)
            statusText.setText(Helper.toHtml(playerStatus.getStatus()));

        // An empty salary hides the whole salary row rather than showing a blank value.
        if(Helper.isNullOrEmpty(player.getSalary()))
            salaryLayout.setVisibility(View.GONE);
        else
            salaryText.setText(player.getSalary());
    }

    /**
     * Hides the content behind the loader, then fetches everything the action menu needs on a
     * worker thread and hands off to refreshRunnable; called from onCreate and again after every
     * action.
     */
    private void loadFranchiseData() {

        Runnable runnable = new Runnable() {
            public void run() {

                try {
                    // A reload after an action starts from scratch, so a finished action is not
                    // offered again.
                    inTaxiSquad = false;
                    onWatchList = false;
                    inInjuredReserve = false;
                    // Finds the user's own franchise by the league's franchise id so its name can
                    // be compared with the player's status.
                    Franchise franchise = Helper.getFranchise(league, league.getFranchiseId());
                    ownFranchiseName = franchise.getName();

                    playerStatus = playerService.getPlayerStatus(league, player);
                    List<Player> watchlistPlayers = leagueService.getMyWatchList(PlayerDetailActivity.this, league);

                    //If am owner, see in my taxi or ir
                    if(ownFranchiseName.equals(playerStatus.getStatus())) {
                        List<Franchise> taxiSquadFranchises = playerService.getTaxiSquad(PlayerDetailActivity.this, league);
                        List<Franchise> injuredReserveFranchises = playerService.getInjuredReserve(PlayerDetailActivity.this, league);

                        // Each list holds franchises with their players; the inner break stops at
                        // the matching player id, and the outer break stops once the user's own
                        // franchise has been scanned.
                        for (Franchise f : taxiSquadFranchises) {
                            if (f.getName().equals(ownFranchiseName)) {
                                for (Player p : f.getPlayers()) {
                                    if(p.getId().equals(player.getId())) {
                                        inTaxiSquad = true;
                                        break;
                                    }
                                }
                                break;
                            }
                        }

                        for (Franchise f : injuredReserveFranchises) {
                            if (f.getName().equals(ownFranchiseName)) {
                                for (Player p : f.getPlayers()) {
                                    if(p.getId().equals(player.getId())) {
                                        inInjuredReserve = true;
                                        break;
                                    }
                                }
                                break;
                            }
                        }
                    }

                    //see if im on watch list
                    for (Player p : watchlistPlayers) {
                        if(p.getId().equals(player.getId())) {
                            onWatchList = true;
                            break;
                        }
                    }

                }
                catch(Exception e) {
                    if(Helper.isNetworkException(e))
                        Helper.showNetworkExceptionToast(PlayerDetailActivity.this);
                }

                // Posted from the worker thread so views are touched only on the UI thread.
                runOnUiThread(refreshRunnable);
            }
        };
        Thread thread = new Thread(null, runnable, "MagentoBackground");
        thread.start();

        //Show Loader and hide actual data
        scrollView.setVisibility(View.GONE);
        loadingLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Runs the chosen service call on a worker thread; action must be one of the exact labels
     * built in showActionMenu, since any other string matches no branch and leaves actionResult as
     * it was.
     */
    private void performAction(final String action) {
        // show the spinner
        // fire the query
        Runnable runnable = new Runnable() {
            public void run() {

                try {
                    if (action.equals("Add Player"))
                        actionResult = leagueService.addPlayer(league, player);
                    else if (action.equals("Drop Player"))
                        actionResult = leagueService.dropPlayer(league, player);
                    else if (action.equals("Draft Player"))
                        actionResult = leagueService.makeDraftSelection(league, player);
                    else if (action.equals("Add to Watch List"))
                        actionResult = leagueService.addToWatchList(league, player);
                    else if (action.equals("Remove from Watch List"))
                        actionResult = leagueService.removeFromWatchList(league, player);
                    else if (action.equals("Demote to Taxi Squad"))
                        actionResult = leagueService.demoteToTaxiSquad(league, player);
                    else if (action.equals("Promote from Taxi Squad"))
                        actionResult = leagueService.promoteFromTaxiSquad(league, player);
                    else if (action.equals("Place on Injured Reserve"))
                        actionResult = leagueService.deactivateToInjuredReserve(league, player);
                    else if (action.equals("Activate from Injured Reserve"))
                        actionResult = leagueService.activateFromInjuredReserve(league, player);
                }
                catch(UnauthorizedException unauEx) {
                    // A rejected franchise token opens the reauthorization screen; toastRunnable
                    // is still queued right after.
                    runOnUiThread(reauthorizeRunnable);
                }

                runOnUiThread(toastRunnable);
            }
        };
        Thread thread = new Thread(null, runnable, "MagentoBackground");

        //Show progress dialog
        progressDialog = ProgressDialog.show(this, "", "Performing action...");
        thread.start();
    }

    /**
     * Fills the views and swaps the loader for the content; any exception from populateDetails is
     * caught so the loader is still replaced.
     */
    private Runnable refreshRunnable = new Runnable() {
        public void run() {

            try
            {
                populateDetails();
            }
            catch (Exception e) {
            }

            scrollView.setVisibility(View.VISIBLE);
            loadingLayout.setVisibility(View.GONE);
        }
    };

    /**
     * Ends each action: dismisses the progress dialog, shows the service's message, then reloads
     * so the status, the flags and the next action menu reflect the change.
     */
    private Runnable toastRunnable = new Runnable() {
        public void run() {
            progressDialog.cancel();
            Toast.makeText(PlayerDetailActivity.this, actionResult, Toast.LENGTH_LONG).show();
            loadFranchiseData();
        }
    };

    /**
     * Opens reauthorization for a result, using the request code that onActivityResult checks and
     * passing the league along.
     */
    private Runnable reauthorizeRunnable = new Runnable() {
        public void run() {
            Intent intent = new Intent(PlayerDetailActivity.this, ReauthorizeFranchiseActivity.class);
            intent.putExtra("League", league);
            startActivityForResult(intent, Constants.RequestCodeUnauthorized);
        }
    };

    /**
     * Builds choices from the last load's status and flags, and the labels double as action keys
     * for performAction. E.g. a free agent off the watch list yields Add Player, Draft Player and
     * Add to Watch List. An owned player off IR and off the watch list, in a league with IR
     * setting "1" and taxi setting "0", yields Add to Watch List, Drop Player and Place on Injured
     * Reserve.
     */
    private void showActionMenu() {

        List<String> actions = new ArrayList<String>();

        //Free Agent Related Actions
        if(playerStatus != null && playerStatus.getStatus().equals("Free Agent")) {
            actions.add("Add Player");
            actions.add("Draft Player");
        }

        //Watch List
        if(onWatchList)
            actions.add("Remove from Watch List");
        else
            actions.add("Add to Watch List");

        //Team Related Actions
        if(playerStatus != null && playerStatus.getStatus().equals(ownFranchiseName)) {
            actions.add("Drop Player");

            //Check if IR is enabled
            if(!league.getInjuredReserve().equals("0")) {
                if(inInjuredReserve)
                    actions.add("Activate from Injured Reserve");
                else
                    actions.add("Place on Injured Reserve");
            }

            //Check if Taxi is enabled
            if(!league.getTaxiSquad().equals("0")) {
                if(inTaxiSquad)
                    actions.add("Promote from Taxi Squad");
                else
                    actions.add("Demote to Taxi Squad");
            }
        }

        //Show
        final CharSequence[] items = actions.toArray(new CharSequence[actions.size()]);
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Select Action");
        builder.setItems(items, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int itemIndex) {

                // The chosen label serves as the dialog title, fills the question, and is the key
                // passed to performAction.
                final String action = items[itemIndex].toString();

                AlertDialog.Builder builder = new AlertDialog.Builder(PlayerDetailActivity.this);
                builder.setTitle(action);
                builder.setMessage(String.format("Are you sure you'd like to %s?", action));
                builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                        performAction(action);
                    }
                });
                builder.setNegativeButton("No", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                    }
                });
                builder.create().show();
            }
        });
        builder.show();


    }
}
