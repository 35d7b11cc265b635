/*
 * Walks the first-run and league set-up screens. A fresh start with no saved league leads to the
 * leagues list and on to the search, and a search hands a league to the password screen. The right
 * password leads to franchise selection, which saves the league before MainActivity opens it.
 * Screens are started by hand with start and next, asynchronous work is awaited with waitUntil or
 * awaitNext, and saved data is read back through LeagueRepository and PlayerRepository.
 * OwnedBilling.install runs before MainActivity starts because that screen sits behind the
 * purchase check.
 */
package com.cydarix.mfl.ui.leagues;

import static com.cydarix.mfl.ui.Screens.awaitNext;
import static com.cydarix.mfl.ui.Screens.next;
import static com.cydarix.mfl.ui.Screens.start;
import static com.cydarix.mfl.ui.Screens.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.preference.Preference;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.cydarix.mfl.R;
import com.cydarix.mfl.data.LeagueRepository;
import com.cydarix.mfl.data.PlayerRepository;
import com.cydarix.mfl.models.League;
import com.cydarix.mfl.ui.OwnedBilling;
import com.cydarix.mfl.ui.activities.MainActivity;
import com.cydarix.mfl.ui.activities.PreferencesActivity;
import com.cydarix.mfl.ui.activities.ReauthorizeFranchiseActivity;
import com.cydarix.mfl.ui.activities.leagues.AddLeagueActivity;
import com.cydarix.mfl.ui.activities.leagues.FranchisePasswordActivity;
import com.cydarix.mfl.ui.activities.leagues.LeagueActivity;
import com.cydarix.mfl.ui.activities.leagues.SelectFranchiseActivity;
import com.cydarix.mfl.ui.activities.leagues.SelectLeagueActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

/** The app's start and league set-up screens against the league-server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class LeagueSetupTest {
    /**
     * Builds the league as a search result hands it on, with the server id set, as Screens.login
     * also sets it.
     */
    private static League searched() {
        League league = new League();
        league.setId("12345");
        league.setName("Gridiron Legends");
        league.setHomeURL("https://www44.myfantasyleague.com/2020/home/12345");
        league.setMflBaseServerId("44");
        return league;
    }

    /**
     * Fills the password screen and taps save without waiting, so each caller waits for the error
     * or the next screen.
     */
    private static FranchisePasswordActivity login(String user, String password) {
        FranchisePasswordActivity screen = start(FranchisePasswordActivity.class,
                new Intent().putExtra("League", searched()));
        ((TextView) screen.findViewById(R.id.txtUsername)).setText(user);
        ((TextView) screen.findViewById(R.id.txtPassword)).setText(password);
        screen.findViewById(R.id.btnSave).performClick();
        return screen;
    }

    @Test
    public void aFreshStartGoesToTheLeaguesAndOnToTheSearch() {
        // Installed before MainActivity starts, as Screens does for the purchase check.
        OwnedBilling.install();
        MainActivity main = start(MainActivity.class, new Intent());
        // With no league saved, MainActivity finishes at once and starts the leagues screen, which
        // in turn starts the search.
        assertTrue(main.isFinishing());
        LeagueActivity leagues = next(main, LeagueActivity.class);
        next(leagues, AddLeagueActivity.class);
    }

    @Test
    public void aSearchListsTheLeaguesFound() {
        AddLeagueActivity search = start(AddLeagueActivity.class, new Intent());
        ((TextView) search.findViewById(R.id.txtSearch)).setText("g");
        search.findViewById(R.id.btnSearch).performClick();
        SelectLeagueActivity results = awaitNext(search, SelectLeagueActivity.class);
        assertEquals("We found 2 results for \"g\"", ((TextView) results.findViewById(R.id.txtSearchDetail)).getText().toString());
        ListView list = results.getListView();
        list.performItemClick(null, 0, 0);
        // The picked league carries its server id on to the next screen.
        League picked = (League) shadowOf(results).getNextStartedActivity().getSerializableExtra("League");
        assertEquals("44", picked.getMflBaseServerId());
    }

    @Test
    public void aWrongPasswordShowsTheError() {
        // login returns before the check completes, so the test waits for the error view to become
        // visible.
        FranchisePasswordActivity screen = login("ann", "wrong");
        TextView error = screen.findViewById(R.id.txtError);
        waitUntil(() -> error.getVisibility() == View.VISIBLE);
        assertEquals("Your password could not be validated, please try again.", error.getText().toString());
    }

    @Test
    public void pickingTheFranchiseSavesTheLeagueAndOpensItWithLeaguesAndSettings() {
        // The right password follows the pattern Screens.login uses: user name, hyphen, league id.
        SelectFranchiseActivity franchises = awaitNext(login("ann", "ann-12345"), SelectFranchiseActivity.class);
        assertEquals(4, franchises.getListView().getCount());
        franchises.getListView().performItemClick(null, 0, 0);
        // The first franchise row is 0001, and the league is already saved with its token once the
        // click returns.
        League saved = new LeagueRepository(franchises).getLeague("12345");
        assertEquals("0001", saved.getFranchiseId());
        assertTrue(saved.getFranchiseAuthToken().length() > 0);

        // Installed again before this start of MainActivity.
        OwnedBilling.install();
        MainActivity main = next(franchises, MainActivity.class);
        assertEquals("Gridiron Legends", main.league.getName());
        ListView sections = main.findViewById(R.id.lstSections);
        int count = sections.getAdapter().getCount();
        // Leagues and Settings are the last two drawer entries, whatever comes before them.
        assertEquals("Leagues", sections.getAdapter().getItem(count - 2));
        assertEquals("Settings", sections.getAdapter().getItem(count - 1));
        sections.performItemClick(null, count - 1, 0);
        next(main, PreferencesActivity.class);
    }

    @Test
    public void reauthorizationSavesAndReturnsTheNewToken() {
        // Reads the league from the server and gives it a token that reauthorization has to
        // replace.
        League league = new com.cydarix.mfl.services.LeagueService().getLeagueInformation(searched());
        league.setMflBaseServerId("44");
        league.setFranchiseId("0001");
        league.setFranchiseAuthToken("stale");
        ReauthorizeFranchiseActivity screen = start(ReauthorizeFranchiseActivity.class, new Intent().putExtra("League", league));
        ((TextView) screen.findViewById(R.id.txtUsername)).setText("ann");
        ((TextView) screen.findViewById(R.id.txtPassword)).setText("ann-12345");
        screen.findViewById(R.id.btnSave).performClick();
        waitUntil(screen::isFinishing);

        ShadowActivity shadow = shadowOf(screen);
        assertEquals(Activity.RESULT_OK, shadow.getResultCode());
        String token = shadow.getResultIntent().getStringExtra("FranchiseAuthToken");
        // The new token comes back in the result and is the one saved for the league.
        assertNotEquals("stale", token);
        assertEquals(token, new LeagueRepository(screen).getLeague("12345").getFranchiseAuthToken());
    }

    @Test
    public void settingsReloadFillsThePlayerTable() {
        PreferencesActivity settings = start(PreferencesActivity.class, new Intent());
        Preference reload = settings.findPreference("reloadPlayers");
        // Calls the preference's click listener directly instead of tapping the settings list.
        reload.getOnPreferenceClickListener().onPreferenceClick(reload);
        PlayerRepository players = new PlayerRepository(RuntimeEnvironment.getApplication());
        // The reload runs asynchronously, so the test polls until a known player appears.
        waitUntil(() -> players.getPlayer("13001") != null);
        assertEquals("Jalen Hartley", players.getPlayer("13001").getName());
    }
}
