/*
 * Walks the scores, standings, schedule, roster and lineup sections of MainActivity, along with
 * MatchupActivity, RosterPlayersActivity and PlayerDetailActivity, and reads what each screen
 * shows as text through Screens.texts. list() waits for a ListFragment's adapter to hold rows, and
 * rows() waits for a content ViewGroup to have children and be shown. Tests that change league
 * 67890 wait for the screen's toast and then read the result back through LeagueService or
 * PlayerService. One test points the league at a server id with no host to check the network error
 * path.
 */
package com.cydarix.mfl.ui;

import static com.cydarix.mfl.ui.Screens.choose;
import static com.cydarix.mfl.ui.Screens.confirm;
import static com.cydarix.mfl.ui.Screens.next;
import static com.cydarix.mfl.ui.Screens.openSection;
import static com.cydarix.mfl.ui.Screens.section;
import static com.cydarix.mfl.ui.Screens.signIn;
import static com.cydarix.mfl.ui.Screens.texts;
import static com.cydarix.mfl.ui.Screens.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ListFragment;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ListView;

import com.cydarix.mfl.R;
import com.cydarix.mfl.data.PlayerRepository;
import com.cydarix.mfl.models.League;
import com.cydarix.mfl.models.Matchup;
import com.cydarix.mfl.models.Player;
import com.cydarix.mfl.services.LeagueService;
import com.cydarix.mfl.services.PlayerService;
import com.cydarix.mfl.ui.activities.MainActivity;
import com.cydarix.mfl.ui.activities.MatchupActivity;
import com.cydarix.mfl.ui.activities.PlayerDetailActivity;
import com.cydarix.mfl.ui.activities.RosterPlayersActivity;
import com.cydarix.mfl.utilities.Constants;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

/** Scores, standings, schedule and roster screens from MainActivity's drawer, against the stand-in. */
@RunWith(RobolectricTestRunner.class)
public class ScoresAndRostersTest {
    /**
     * Waits until the section's list adapter holds at least one row, so it cannot be used on a
     * list expected to be empty.
     */
    private static ListView list(Activity main) {
        ListView list = ((ListFragment) section(main)).getListView();
        waitUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() > 0);
        return list;
    }

    /**
     * Finds the view with this id in the current section, waits until it has children and is
     * shown, and returns its texts.
     */
    private static List<String> rows(Activity main, int id) {
        ViewGroup content = section(main).getView().findViewById(id);
        waitUntil(() -> content.getChildCount() > 0 && content.isShown());
        return texts(content);
    }

    @Test
    public void myScoresShowMyMatchupInEveryLeagueAndATapOpensBothLineups() {
        signIn("12345", "ann", "0001");
        // The same owner signs in to a second league, so My MFL Scores shows one row per league,
        // two in all.
        signIn("67890", "ann", "0001");
        MainActivity main = openSection("My MFL Scores");
        ListView list = list(main);
        assertEquals(2, list.getAdapter().getCount());
        assertTrue(texts(list).containsAll(List.of("Gridiron Legends", "Sunday Funday League", "Alpha Dogs", "Eagle Eyes")));

        list.performItemClick(null, 0, 0);
        MatchupActivity matchup = next(main, MatchupActivity.class);
        View content = matchup.findViewById(R.id.layContent);
        // Waits for the position labels before checking names. Names show first and last name
        // split by a newline.
        waitUntil(() -> content.isShown() && texts(content).containsAll(List.of("QB", "RB", "WR", "TE", "PK")));
        assertTrue(texts(content).containsAll(List.of("Jalen\nHartley", "Marcus\nBrooks")));
    }

    @Test
    public void withoutMatchupsMyScoresShowMyOwnRecord() {
        signIn("12345", "ben", "0002");
        MainActivity main = openSection("My MFL Scores");
        list(main);
        shadowOf(main).clickMenuItem(R.id.itWeek);
        choose("Week 3");
        // Week 3 gives this owner no matchup, so the row shows the owner's own record instead.
        waitUntil(() -> texts(((ListFragment) section(main)).getListView()).stream().anyMatch(t -> t.startsWith("1 - 1 record")));
    }

    @Test
    public void liveScoresListTheWeeksMatchupsAndAnotherWeekReloads() {
        signIn("12345", "ann", "0001");
        MainActivity main = openSection("Live Scores");
        ListView list = list(main);
        assertEquals(2, list.getAdapter().getCount());
        assertTrue(texts(list).containsAll(List.of("Alpha Dogs", "Bay Bombers")));

        shadowOf(main).clickMenuItem(R.id.itWeek);
        choose("Week 2");
        // Changing the week updates the action bar title, the activity title and the list. The
        // week 2 pairing must be among the first four texts.
        waitUntil(() -> main.getActionBar().getTitle().toString().equals("Week 2 - Live Scores") && list.getAdapter().getCount() == 2
                && texts(list).size() > 4 && texts(list).subList(0, 4).containsAll(List.of("Alpha Dogs", "Coastal Crushers"))
                && main.getTitle().toString().equals("MFL 2020 - Week 2"));

        list.performItemClick(null, 0, 0);
        MatchupActivity matchup = next(main, MatchupActivity.class);
        assertEquals("Week 2 - Gridiron Legends", matchup.getActionBar().getTitle().toString());
        View content = matchup.findViewById(R.id.layContent);
        // Baltimore visits San Francisco in week 2; it is at home in week 1.
        waitUntil(() -> content.isShown() && texts(content).stream().anyMatch(t -> t.startsWith("vs BAL ")));
    }

    @Test
    public void theNflScheduleListsTheWeeksGames() {
        signIn("12345", "ann", "0001");
        MainActivity main = openSection("NFL Schedule");
        ListView list = list(main);
        assertEquals(4, list.getAdapter().getCount());
        // Context item 1 moves the schedule on to the next week. The wait needs both the first
        // game's week and the activity title to change.
        section(main).onContextItemSelected(new RoboMenuItem(1));
        waitUntil(() -> list.getAdapter().getCount() == 4 && ((Matchup) list.getAdapter().getItem(0)).getWeek().equals("2")
                && main.getTitle().toString().equals("MFL 2020 - Week 2"));
    }

    @Test
    public void standingsShowOverallAndByDivision() {
        signIn("12345", "ann", "0001");
        MainActivity main = openSection("Standings");
        // Overall standings are numbered by rank, and the division names head the grouped
        // standings.
        waitUntil(() -> texts(main.getWindow().getDecorView()).containsAll(List.of("1. Alpha Dogs", "2. Desert Storm", "East", "West")));
    }

    @Test
    public void rostersListTheirPlayers() {
        signIn("12345", "ann", "0001");
        // Eight entries, the same count PlayerService.getRoster returns for this franchise.
        assertEquals(8, list(openSection("My Roster")).getAdapter().getCount());
        assertTrue(rows(openSection("Injured Reserve"), R.id.layContent).containsAll(List.of("Alpha Dogs", "Coastal Crushers")));
        assertTrue(rows(openSection("Taxi Squad"), R.id.layContent).containsAll(List.of("Bay Bombers", "Desert Storm")));
        assertTrue(texts(list(openSection("Transactions"))).size() >= 4);

        MainActivity main = openSection("View Rosters");
        // Clicking the third row opens that franchise's roster, which is expected to list seven
        // players.
        list(main).performItemClick(null, 2, 2);
        RosterPlayersActivity roster = next(main, RosterPlayersActivity.class);
        waitUntil(() -> roster.getListView().getCount() == 7);
    }

    @Test
    public void aSubmittedLineupIsWhatTheNextLoadStarts() {
        League league = signIn("67890", "dee", "0004");
        // The starter count is read from the server before the lineup changes, for comparison
        // after the submit.
        long before = starters(league);
        MainActivity main = openSection("Submit Lineup");
        rows(main, R.id.layContent);
        ViewGroup content = section(main).getView().findViewById(R.id.layContent);
        CheckBox firstStarter = null;
        for (int i = 0; i < content.getChildCount(); i++) {
            CheckBox box = content.getChildAt(i).findViewById(R.id.cbStart);
            // Keeps only the first checked box. The test needs at least one starter to be checked,
            // or the click below would throw a NullPointerException.
            if (box != null && box.isChecked() && firstStarter == null) {
                firstStarter = box;
            }
        }
        firstStarter.performClick();
        shadowOf(main).clickMenuItem(R.id.itSubmit);
        waitUntil(() -> ShadowToast.getLatestToast() != null);
        assertEquals("Your lineup has been submitted for Week 1.", ShadowToast.getTextOfLatestToast());

        // One starter was unchecked, so the server's week 1 lineup for this franchise must have
        // exactly one starter fewer.
        assertEquals(before - 1, starters(league));
    }

    @Test
    public void submitLineupOnAnUnreachableServerStopsLoadingAndSaysSo() {
        League league = signIn("67890", "dee", "0004");
        // No host answers for this server here, as when the device is offline.
        league.setMflBaseServerId("99");
        MainActivity main = openSection("Submit Lineup", league);
        // Both the empty view and the network error toast must appear; the empty view shows that
        // loading stopped.
        waitUntil(() -> section(main).getView().findViewById(R.id.layEmpty).isShown()
                && Constants.NetworkError.equals(ShadowToast.getTextOfLatestToast()));
    }

    /**
     * Counts the starters of this league's own franchise in the week 1 results. get() throws if
     * the franchise is absent.
     */
    private static long starters(League league) {
        return new LeagueService().getWeeklyResults(RuntimeEnvironment.getApplication(), league, "1").stream()
                .filter(f -> f.getId().equals(league.getFranchiseId())).findFirst().get().getPlayers().stream().filter(Player::isStarter).count();
    }

    @Test
    public void aPlayersDetailShowsBioAndStatusAndEachActionChangesTheRoster() {
        League league = signIn("67890", "cal", "0003");
        PlayerService players = new PlayerService();
        // Takes the first running-back free agent from the server, then the repository's stored
        // record for that id, which is handed to the detail screen.
        Player freeAgent = new PlayerRepository(RuntimeEnvironment.getApplication()).getPlayer(players.getFreeAgents("67890", "RB").get(0).getId());
        PlayerDetailActivity detail = Screens.start(PlayerDetailActivity.class,
                new Intent().putExtra("Player", freeAgent).putExtra("League", league));
        waitUntil(() -> detail.findViewById(R.id.layScrollView).isShown());
        List<String> bio = texts(detail.findViewById(R.id.layScrollView));
        assertTrue(bio.contains(freeAgent.getName()));
        assertTrue(bio.contains("Free Agent"));

        act(detail, "Add Player");
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("You have added"));
        // After the add, the player's status shows the owning franchise's name instead of "Free
        // Agent".
        waitUntil(() -> texts(detail.findViewById(R.id.layScrollView)).contains("Gold Rush"));
        act(detail, "Demote to Taxi Squad");
        // Demoting keeps the player on the roster with status TAXI_SQUAD, checked on the server.
        assertEquals("TAXI_SQUAD", players.getRoster(RuntimeEnvironment.getApplication(), league, "0003").stream()
                .filter(p -> p.getId().equals(freeAgent.getId())).findFirst().get().getStatus());
        waitUntil(() -> detail.findViewById(R.id.layScrollView).isShown());
        act(detail, "Drop Player");
        // Dropping takes the player off the franchise's roster entirely.
        assertFalse(players.getRoster(RuntimeEnvironment.getApplication(), league, "0003").stream().anyMatch(p -> p.getId().equals(freeAgent.getId())));
    }

    private static void act(PlayerDetailActivity detail, String action) {
        // Clears earlier toasts, so the wait below ends only on this action's toast.
        ShadowToast.reset();
        shadowOf(detail).clickMenuItem(R.id.action_actions);
        choose(action);
        confirm();
        waitUntil(() -> ShadowToast.getLatestToast() != null);
    }
}
