/*
 * Starts the app behind a purchase gate. onCreate reads the week, locks the drawer and starts
 * billing setup. checkPurchase runs when setup reports: it opens the league, or opens it after a
 * first-time trial reminder, or after the trial's end shows only a reminder whose Purchase button
 * starts the store flow. openLeague picks the league, starts the update services, unlocks the
 * drawer and shows a section. showSection maps a drawer position through two parallel arrays to a
 * fragment or a screen. Purchase answers come back through onActivityResult to the billing helper,
 * and onDestroy unbinds it.
 */
package com.cydarix.mfl.ui.activities;

import android.app.ActionBar;
import android.app.AlertDialog;
import android.app.Fragment;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;

import androidx.drawerlayout.widget.DrawerLayout;

import com.cydarix.mfl.R;
import com.cydarix.mfl.background.ChatBackgroundService;
import com.cydarix.mfl.background.DraftBackgroundService;
import com.cydarix.mfl.data.LeagueRepository;
import com.cydarix.mfl.iab.IabException;
import com.cydarix.mfl.iab.IabHelper;
import com.cydarix.mfl.iab.IabResult;
import com.cydarix.mfl.models.League;
import com.cydarix.mfl.services.LeagueUpdateIntentService;
import com.cydarix.mfl.services.PlayerUpdateIntentService;
import com.cydarix.mfl.ui.BaseActivity;
import com.cydarix.mfl.ui.activities.leagues.LeagueActivity;
import com.cydarix.mfl.ui.fragments.AdpFragment;
import com.cydarix.mfl.ui.fragments.AllScoresFragment;
import com.cydarix.mfl.ui.fragments.DraftRoomFragment;
import com.cydarix.mfl.ui.fragments.FindAPlayerFragment;
import com.cydarix.mfl.ui.fragments.InjuredReservedFragment;
import com.cydarix.mfl.ui.fragments.InjuryReportFragment;
import com.cydarix.mfl.ui.fragments.LeagueChatFragment;
import com.cydarix.mfl.ui.fragments.LiveScoresFragment;
import com.cydarix.mfl.ui.fragments.MessageBoardFragment;
import com.cydarix.mfl.ui.fragments.MovementFragment;
import com.cydarix.mfl.ui.fragments.MyRosterFragment;
import com.cydarix.mfl.ui.fragments.NflScheduleFragment;
import com.cydarix.mfl.ui.fragments.OfferTradeFragment;
import com.cydarix.mfl.ui.fragments.PendingTradesFragment;
import com.cydarix.mfl.ui.fragments.PlayerNewsFragment;
import com.cydarix.mfl.ui.fragments.PlayersFragment;
import com.cydarix.mfl.ui.fragments.PollsFragment;
import com.cydarix.mfl.ui.fragments.SelectRosterFragment;
import com.cydarix.mfl.ui.fragments.StandingsFragment;
import com.cydarix.mfl.ui.fragments.SubmitLineupFragment;
import com.cydarix.mfl.ui.fragments.TaxiSquadFragment;
import com.cydarix.mfl.ui.fragments.TransactionsFragment;
import com.cydarix.mfl.ui.fragments.WatchListFragment;
import com.cydarix.mfl.ui.fragments.WhosOnlineFragment;
import com.cydarix.mfl.utilities.Constants;
import com.cydarix.mfl.utilities.Helper;

import java.util.Arrays;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;

/**
 * The app's start: checks the season purchase, then opens a league and shows its sections, chosen
 * from the drawer. Each section is a fragment made with the league as its "League" argument;
 * "Leagues" and "Settings" open their own screens. Without the purchase, the free trial's end
 * keeps every screen closed.
 */
public class MainActivity extends BaseActivity
{
    /** Drawer sections in order; a null fragment class marks a section that opens a screen. */
    public static final String[] Sections = { "My MFL Scores", "Live Scores", "Standings", "NFL Schedule", "My Roster",
            "Submit Lineup", "Players", "Find a Player", "Watch List", "Player Movement", "ADP", "Injury Report",
            "Injured Reserve", "Taxi Squad", "View Rosters", "Transactions", "Offer Trade", "Pending Trades", "Message Board",
            "League Chat", "Polls", "Who's Online", "Draft Room", "Player News", "Leagues", "Settings" };
    /**
     * Matched to Sections by index, so both arrays need the same length and order: position 14,
     * "View Rosters", builds SelectRosterFragment, and 24, "Leagues", holds null and opens a
     * screen.
     */
    public static final Class<?>[] SectionFragments = { AllScoresFragment.class, LiveScoresFragment.class, StandingsFragment.class,
            NflScheduleFragment.class, MyRosterFragment.class, SubmitLineupFragment.class, PlayersFragment.class, FindAPlayerFragment.class,
            WatchListFragment.class, MovementFragment.class, AdpFragment.class, InjuryReportFragment.class, InjuredReservedFragment.class,
            TaxiSquadFragment.class, SelectRosterFragment.class, TransactionsFragment.class, OfferTradeFragment.class,
            PendingTradesFragment.class, MessageBoardFragment.class, LeagueChatFragment.class, PollsFragment.class,
            WhosOnlineFragment.class, DraftRoomFragment.class, PlayerNewsFragment.class, null, null };
    /**
     * Passed to launchPurchaseFlow; IabHelper claims only results that carry it.
     */
    public static final int RequestCodePurchase = 10001;

    /**
     * Stays null until openLeague runs, which onOptionsItemSelected checks.
     */
    public League league;
    public DrawerLayout drawerLayout;
    public LinearLayout drawerFrame;
    public IabHelper iabHelper;

    @Override
    public void onCreate(final Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // Every screen and service reads the week from here.
        Constants.CurrentNflWeek = Helper.getNflWeek();

        setContentView(R.layout.activity_main);
        drawerLayout = (DrawerLayout)findViewById(R.id.drawer_layout);
        drawerFrame = (LinearLayout)findViewById(R.id.layDrawer);
        // Kept closed until openLeague unlocks it, so no section can be reached before the
        // purchase check lets the app open.
        drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);

        iabHelper = new IabHelper(this);
        // The check runs when the store connects, or inside startSetup if binding fails;
        // savedInstanceState is passed through so a recreated activity does not add a second
        // section.
        iabHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
            @Override
            public void onIabSetupFinished(IabResult result) {
                checkPurchase(result, savedInstanceState);
            }
        });
    }

    /**
     * Owned, or within the free trial (with a reminder the first time), opens the league; after
     * the trial only the reminder with its purchase button shows.
     */
    public final void checkPurchase(IabResult setupResult, Bundle savedInstanceState)
    {
        boolean owned = false;
        // A failed setup and a failed read both count as not owned, so the trial date then
        // decides.
        if (setupResult.isSuccess()) {
            try {
                owned = iabHelper.isOwned(Constants.SKU);
            } catch (IabException e) {
                owned = false;
            }
        }

        if (owned) {
            openLeague(savedInstanceState);
            return;
        }

        // Calendar months start at 0, hence the -1 (a constant of 1 becomes January); the trial
        // ends at the last second of its day.
        Calendar trialEnds = new GregorianCalendar(Constants.YearFreeTrialEnds, Constants.MonthFreeTrialEnds - 1, Constants.DayFreeTrialEnds, 23, 59, 59);
        if (Calendar.getInstance().after(trialEnds)) {
            // openLeague is not called on this path, so the drawer stays locked and only the
            // reminder shows.
            showPaymentReminder(true);
            return;
        }

        SharedPreferences prefs = getSharedPreferences(Constants.SharedPrefsName, 0);
        if (!prefs.getBoolean(Constants.SharedPrefsHasSeenPaymentReminder, false)) {
            // Saved before the dialog shows, so the reminder appears only on the first start; the
            // league opens under it either way.
            prefs.edit().putBoolean(Constants.SharedPrefsHasSeenPaymentReminder, true).commit();
            showPaymentReminder(false);
        }
        openLeague(savedInstanceState);
    }

    public final void showPaymentReminder(boolean trialOver)
    {
        // After the trial the dialog cannot be cancelled, and the Purchase button gets no listener
        // here because the builder's listener would close the dialog.
        AlertDialog.Builder builder = new AlertDialog.Builder(this).setTitle(Constants.AppName);
        if (trialOver) {
            builder.setMessage("Your free trial of " + Constants.AppName + " has ended. Purchase the " + Constants.SKU + " season to keep using the app.")
                    .setCancelable(false)
                    .setPositiveButton("Purchase", null);
        } else {
            builder.setMessage(Constants.AppName + " is free until the end of the trial. After that, purchase the " + Constants.SKU + " season to keep using the app.")
                    .setPositiveButton("OK", null);
        }
        // Buttons exist only once the dialog is shown, so the purchase listener is set after
        // show().
        final AlertDialog dialog = builder.show();

        if (trialOver) {
            // Kept open after a press, so a refused purchase leaves the reminder on screen.
            dialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    iabHelper.launchPurchaseFlow(MainActivity.this, Constants.SKU, RequestCodePurchase, new IabHelper.OnIabPurchaseFinishedListener() {
                        @Override
                        public void onIabPurchaseFinished(IabResult result, String sku) {
                            // On success openLeague(null) runs, so a section is always added
                            // because no saved state is assumed.
                            if (result.isSuccess()) {
                                dialog.dismiss();
                                openLeague(null);
                            } else {
                                // A failure, for example "Purchase cancelled.", replaces the
                                // message, and the Purchase button can be pressed again.
                                dialog.setMessage(result.getMessage());
                            }
                        }
                    });
                }
            });
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        // Only results the billing helper does not claim go on to the superclass.
        if (!iabHelper.handleActivityResult(requestCode, resultCode, data)) {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onDestroy()
    {
        // Unbinds the store service before the activity goes.
        iabHelper.dispose();
        super.onDestroy();
    }

    public final void openLeague(Bundle savedInstanceState)
    {
        // Set when the starting intent carries a league, as a notification's intent does;
        // otherwise the first saved league is used.
        league = (League)getIntent().getSerializableExtra("League");
        if (league == null) {
            List<League> leagues = new LeagueRepository(this).getLeagues();
            // With no saved league the league screen opens and this activity finishes, so Back
            // does not return to an empty main screen.
            if (leagues.size() == 0) {
                startActivity(new Intent(this, LeagueActivity.class));
                finish();
                return;
            }
            league = leagues.get(0);
        }
        // Started each time a league opens, and only after the purchase check has allowed it.
        startService(new Intent(this, PlayerUpdateIntentService.class));
        startService(new Intent(this, LeagueUpdateIntentService.class));

        drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);

        ActionBar actionBar = getActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setTitle(Helper.toHtml(league.getName()));

        ListView sectionList = (ListView)findViewById(R.id.lstSections);
        sectionList.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, Sections));
        sectionList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                showSection(position);
            }
        });

        // A notification names the service that posted it; it opens the section it is about.
        Class<?> opening = AllScoresFragment.class;
        // Compared with full class names; a missing or other value keeps the scores section.
        String origin = getIntent().getStringExtra("OriginActivity");
        if (ChatBackgroundService.class.getName().equals(origin)) {
            opening = LeagueChatFragment.class;
        } else if (DraftBackgroundService.class.getName().equals(origin)) {
            opening = DraftRoomFragment.class;
        }
        // After recreation the fragment manager restores the shown section itself, so adding one
        // again would stack two.
        if (savedInstanceState == null) {
            // indexOf finds the opening section's position: 0 for the scores, 19 for the league
            // chat, 22 for the draft room.
            showSection(Arrays.asList(SectionFragments).indexOf(opening));
        }
    }

    public final void showSection(int position)
    {
        // Closed for both kinds of entry, so a started screen does not return to an open drawer.
        drawerLayout.closeDrawer(drawerFrame);

        if (SectionFragments[position] == null) {
            // Only "Leagues" and "Settings" hold null; any null entry not named "Leagues" opens
            // the preferences screen.
            Class<?> screen = Sections[position].equals("Leagues") ? LeagueActivity.class : PreferencesActivity.class;
            startActivity(new Intent(this, screen));
            return;
        }

        try {
            // Needs a public no-argument constructor on each fragment class; a reflection failure
            // is rethrown unchecked, so the app stops instead of showing an empty section.
            Fragment fragment = (Fragment)SectionFragments[position].newInstance();
            Bundle arguments = new Bundle();
            arguments.putSerializable("League", league);
            fragment.setArguments(arguments);
            // The pager sections look their pager up in the activity's views, so the current
            // section leaves them before the new one is added.
            Fragment current = getFragmentManager().findFragmentById(R.id.layContent);
            if (current != null) {
                getFragmentManager().beginTransaction().remove(current).commit();
                // Runs the removal now rather than after this method returns, so the old section
                // is gone before the new one is added.
                getFragmentManager().executePendingTransactions();
            }
            getFragmentManager().beginTransaction().add(R.id.layContent, fragment).commit();
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        // The league is set only once the purchase check has let the app open.
        if (item.getItemId() == android.R.id.home && league != null) {
            if (drawerLayout.isDrawerOpen(drawerFrame)) {
                drawerLayout.closeDrawer(drawerFrame);
            } else {
                drawerLayout.openDrawer(drawerFrame);
            }
            return true;
        }

        return super.onOptionsItemSelected(item);
    }
}
