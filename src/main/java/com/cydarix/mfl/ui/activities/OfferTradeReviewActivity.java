/*
 * Shows a read-only summary of a pending trade: the items the offering franchise gives up, then
 * the items it asks for from the receiving franchise. On confirmation it submits the offer on a
 * background thread. Results come back to the UI thread through one of two runnables. On success
 * the activity shows the server message and returns to MainActivity. On an authorization failure
 * it opens ReauthorizeFranchiseActivity, and the refreshed token is written back onto the league
 * so the user can submit again.
 */
package com.cydarix.mfl.ui.activities;

import android.app.ActionBar;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.cydarix.mfl.R;
import com.cydarix.mfl.data.PlayerRepository;
import com.cydarix.mfl.models.Franchise;
import com.cydarix.mfl.models.League;
import com.cydarix.mfl.models.PendingTrade;
import com.cydarix.mfl.models.Player;
import com.cydarix.mfl.services.LeagueService;
import com.cydarix.mfl.ui.BaseActivity;
import com.cydarix.mfl.utilities.Constants;
import com.cydarix.mfl.utilities.FontService;
import com.cydarix.mfl.utilities.Helper;
import com.cydarix.mfl.utilities.UnauthorizedException;

/**
 * Both the league and the pending trade must arrive as Serializable intent extras; every other
 * member reads them.
 */
public class OfferTradeReviewActivity extends BaseActivity {

    private League league;
    private PendingTrade pendingTrade;
    private LinearLayout contentLayout;

    private ProgressDialog progressDialog;
    private Runnable submitTask;
    private LeagueService leagueService = new LeagueService();
    /**
     * Written by the background submit thread and read by successRunnable after runOnUiThread
     * posts it, so it holds the latest server reply text.
     */
    private String responseMessage;

    /**
     * Runs on the UI thread after a successful offer. FLAG_ACTIVITY_CLEAR_TOP brings an existing
     * MainActivity forward and closes the activities stacked above it, including this review
     * screen.
     */
    private Runnable successRunnable = new Runnable() {
        public void run() {
            progressDialog.cancel();
            Toast.makeText(OfferTradeReviewActivity.this, responseMessage, Toast.LENGTH_LONG).show();
            Intent intent = new Intent(OfferTradeReviewActivity.this, MainActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
        }
    };

    /**
     * The league is passed along so the reauthorization screen knows which franchise to refresh.
     * Its answer comes back through onActivityResult under RequestCodeUnauthorized.
     */
    private Runnable unauthorizedRunnable = new Runnable() {
        public void run() {
            progressDialog.cancel();
            Intent intent = new Intent(OfferTradeReviewActivity.this, ReauthorizeFranchiseActivity.class);
            intent.putExtra("League", league);
            startActivityForResult(intent, Constants.RequestCodeUnauthorized);
        }
    };

    /**
     * The network call runs off the UI thread. Exactly one of successRunnable or
     * unauthorizedRunnable is posted back, depending on whether offerTrade returns or throws
     * UnauthorizedException.
     */
    private void submitTrade() {
        submitTask = new Runnable() {
            public void run() {
                try {
                    // offerTrade uses the league's current franchise auth token, so a retry after
                    // reauthorization picks up the token stored in onActivityResult.
                    responseMessage = leagueService.offerTrade(league, pendingTrade);
                    runOnUiThread(successRunnable);
                } catch (UnauthorizedException e) {
                    runOnUiThread(unauthorizedRunnable);
                }
            }
        };
        Thread t = new Thread(null, submitTask, "MagentoBackground");
        t.start();
        progressDialog = ProgressDialog.show(this, getString(R.string.app_name), "Submitting trade offer...", true);
        // Cancelling only dismisses the dialog; the submit thread keeps running and its result
        // runnable still fires.
        progressDialog.setCancelable(true);
    }

    /**
     * Clears the layout first so that calling this again does not duplicate rows. Ids are
     * comma-separated; a side that gives up nothing has an empty list and shows no rows.
     */
    private void populateTradeViews() {
        PlayerRepository playerRepository = new PlayerRepository(this);
        contentLayout.removeAllViews();
        LayoutInflater layoutInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        View headerView = layoutInflater.inflate(R.layout.item_division_header, null);
        ((TextView) headerView.findViewById(R.id.txtPosition)).setText(String.format("%s offers", Helper.toHtml(pendingTrade.getOfferingFranchise().getName())));
        ((TextView) headerView.findViewById(R.id.txtPosition)).setTypeface(FontService.getInstance(this).getFont(FontService.FontName.Rokkitt));
        contentLayout.addView(headerView);
        // Same row-building steps as the receive loop below. Here draft picks are credited to the
        // offering franchise instead of the receiving one.
        for (String id : pendingTrade.getWill_give_up().split(",")) {
            if (id.isEmpty())
                continue;
            View layout = layoutInflater.inflate(R.layout.item_offer_trade, null);
            TextView txtName = layout.findViewById(R.id.txtPlayer);
            TextView txtDetail = layout.findViewById(R.id.txtPlayerDetail);
            CheckBox cbTrade = layout.findViewById(R.id.cbTrade);
            cbTrade.setVisibility(View.GONE);
            txtName.setTypeface(FontService.getInstance(this).getFont(FontService.FontName.Rokkitt));
            txtDetail.setTypeface(FontService.getInstance(this).getFont(FontService.FontName.Rokkitt));
            if (id.startsWith("DP")) {
                // The limit of -1 keeps trailing empty fields, so an id like "DP_0_" still yields
                // three parts with an empty third part instead of only two parts.
                String[] draftPick = id.split("_", -1);
                // The round field is zero-based: "DP_0_" shows "Round 1". With a pick number,
                // "DP_1_5" shows round 2 followed by the pick text that formatDraftPick makes from
                // "5".
                if (Helper.isNullOrEmpty(draftPick[2])) {
                    txtName.setText(String.format("Year %s, Round %s", Constants.BaseYear, (Integer.parseInt(draftPick[1]) + 1)));
                } else {
                    txtName.setText(String.format("Year %s, %s.%s", Constants.BaseYear, (Integer.parseInt(draftPick[1]) + 1), Helper.formatDraftPick(draftPick[2])));
                }
                txtDetail.setText(String.format("From %s", pendingTrade.getOfferingFranchise().getName()));
            } else if (id.startsWith("FP")) {
                // Future picks are read as FP_franchiseId_year_round. The year is shown as given,
                // and the round is parsed without the +1 used for DP ids, so a round of "02" shows
                // as 2.
                String[] draftPick = id.split("_");
                String fname = "";
                // Looks up the pick's original owner by id; if no franchise matches, the detail
                // line reads just "From ".
                for (Franchise franchise : league.getFranchises()) {
                    if (franchise.getId().equals(draftPick[1])) {
                        fname = franchise.getName();
                        break;
                    }
                }
                txtName.setText(String.format("Year %s, Round %s", draftPick[2], (Integer.parseInt(draftPick[3])) + ""));
                txtDetail.setText(String.format("From %s", fname));
            } else {
                // An id not found in the local repository still gets a row, with the layout's
                // default text left in place.
                Player player = playerRepository.getPlayer(id);
                if (player != null) {
                    txtName.setText(player.getName());
                    txtDetail.setText(String.format("%s | %s", player.getPosition(), Helper.convertShortNameToFullName(player.getTeam())));
                }
            }
            contentLayout.addView(layout);
        }

        View headerView2 = layoutInflater.inflate(R.layout.item_division_header, null);
        ((TextView) headerView2.findViewById(R.id.txtPosition)).setText(String.format("to %s for", Helper.toHtml(pendingTrade.getReceivingFranchise().getName())));
        ((TextView) headerView2.findViewById(R.id.txtPosition)).setTypeface(FontService.getInstance(this).getFont(FontService.FontName.Rokkitt));
        contentLayout.addView(headerView2);
        // Mirrors the give-up loop for the items requested from the receiving franchise.
        for (String id : pendingTrade.getWill_receive().split(",")) {
            if (id.isEmpty())
                continue;
            View layout = layoutInflater.inflate(R.layout.item_offer_trade, null);
            TextView txtName = layout.findViewById(R.id.txtPlayer);
            TextView txtDetail = layout.findViewById(R.id.txtPlayerDetail);
            CheckBox cbTrade = layout.findViewById(R.id.cbTrade);
            cbTrade.setVisibility(View.GONE);
            txtName.setTypeface(FontService.getInstance(this).getFont(FontService.FontName.Rokkitt));
            txtDetail.setTypeface(FontService.getInstance(this).getFont(FontService.FontName.Rokkitt));
            if (id.startsWith("DP")) {
                String[] draftPick = id.split("_", -1);
                if (Helper.isNullOrEmpty(draftPick[2])) {
                    txtName.setText(String.format("Year %s, Round %s", Constants.BaseYear, (Integer.parseInt(draftPick[1]) + 1)));
                } else {
                    txtName.setText(String.format("Year %s, %s.%s", Constants.BaseYear, (Integer.parseInt(draftPick[1]) + 1), Helper.formatDraftPick(draftPick[2])));
                }
                // Current-season picks on this side belong to the receiving franchise, so they are
                // credited to it.
                txtDetail.setText(String.format("From %s", pendingTrade.getReceivingFranchise().getName()));
            } else if (id.startsWith("FP")) {
                String[] draftPick = id.split("_");
                String fname = "";
                for (Franchise franchise : league.getFranchises()) {
                    if (franchise.getId().equals(draftPick[1])) {
                        fname = franchise.getName();
                        break;
                    }
                }
                txtName.setText(String.format("Year %s, Round %s", draftPick[2], (Integer.parseInt(draftPick[3])) + ""));
                txtDetail.setText(String.format("From %s", fname));
            } else {
                Player player = playerRepository.getPlayer(id);
                if (player != null) {
                    txtName.setText(player.getName());
                    txtDetail.setText(String.format("%s | %s", player.getPosition(), Helper.convertShortNameToFullName(player.getTeam())));
                }
            }
            contentLayout.addView(layout);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful reauthorization stores the token. The trade is not resubmitted
        // automatically, so the user has to tap submit again.
        if (resultCode == RESULT_OK && requestCode == Constants.RequestCodeUnauthorized) {
            league.setFranchiseAuthToken(data.getStringExtra("FranchiseAuthToken"));
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_offer_trade_review);
        contentLayout = findViewById(R.id.layContent);

        // Both extras are required, because populateTradeViews dereferences the trade and the
        // league right away.
        league = (League) getIntent().getSerializableExtra("League");
        pendingTrade = (PendingTrade) getIntent().getSerializableExtra("PendingTrade");

        ActionBar actionBar = getActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setDisplayShowHomeEnabled(false);
        actionBar.setTitle("Confirm Trade Offer");

        // contentLayout must be assigned before this call, because populating the rows starts by
        // clearing it.
        populateTradeViews();
    }

    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_offer_trade, menu);
        return true;
    }

    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // Asks for confirmation before anything is sent. Because the dialog is not cancelable,
            // back cannot dismiss it, and the user must choose Yes or No.
            case R.id.itSubmit:
                AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
                alertDialogBuilder.setTitle("Offer Trade")
                        .setMessage("Are you sure you want to offer this trade?")
                        .setCancelable(false)
                        .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                submitTrade();
                                dialog.cancel();
                            }})
                        .setNegativeButton("No", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.cancel();
                            }});

                AlertDialog alertDialog = alertDialogBuilder.create();
                alertDialog.show();
                return true;
            // The up button just closes this screen, leaving the trade unsent.
            case android.R.id.home:
                finish();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }
}
