/*
 * Drives the player sections of MainActivity under Robolectric as a person would: sign in through
 * Screens, open a drawer section, wait for the list fragments to fill, then read their rows as
 * Player objects. Pager sections are read page by page through page(), which asks the ViewPager's
 * adapter for the fragment at a position, so the same helper also works after the activity is
 * recreated. Search and position filters go through the menu and dialogs with Screens.choose and
 * confirm. Every check polls with waitUntil instead of asserting at once. One test saves a player
 * with missing fields into PlayerRepository to check how the Helper ADP lists treat it.
 */
package com.cydarix.mfl.ui;

import static com.cydarix.mfl.ui.Screens.choose;
import static com.cydarix.mfl.ui.Screens.confirm;
import static com.cydarix.mfl.ui.Screens.openSection;
import static com.cydarix.mfl.ui.Screens.section;
import static com.cydarix.mfl.ui.Screens.show;
import static com.cydarix.mfl.ui.Screens.signIn;
import static com.cydarix.mfl.ui.Screens.texts;
import static com.cydarix.mfl.ui.Screens.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ListFragment;
import android.content.Intent;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.cydarix.mfl.R;
import com.cydarix.mfl.data.PlayerRepository;
import com.cydarix.mfl.models.InjuryReport;
import com.cydarix.mfl.models.League;
import com.cydarix.mfl.models.Player;
import com.cydarix.mfl.ui.activities.MainActivity;
import com.cydarix.mfl.ui.activities.PlayerDetailActivity;
import com.cydarix.mfl.ui.fragments.WatchListFragment;
import com.cydarix.mfl.utilities.Helper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.function.BooleanSupplier;

/** The players screens from MainActivity's drawer, against the stand-in. */
@RunWith(RobolectricTestRunner.class)
public class PlayersScreensTest {
    /** The rows of a list fragment once it has loaded. */
    private static List<Object> rows(ListFragment fragment) {
        // Returns only when the row list is non-empty, so it cannot show that a list is empty; the
        // watch-list test waits on the adapter instead.
        return Screens.awaitRows(fragment, rows -> rows.size() > 0);
    }

    /**
     * Waits until the pager is shown and has an adapter, because instantiateItem needs the
     * adapter.
     */
    private static ListFragment page(MainActivity main, int position) {
        ViewPager pager = main.findViewById(R.id.pager);
        waitUntil(() -> pager.isShown() && pager.getAdapter() != null);
        // The page the pager shows, which after the screen is recreated is a restored one.
        return (ListFragment) pager.getAdapter().instantiateItem(pager, position);
    }

    /**
     * Needs a search dialog to be the latest alert dialog. It types into that dialog's search
     * field and confirms.
     */
    private static void search(String text) {
        ((TextView) ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.txtPlayerSearch)).setText(text);
        confirm();
    }

    @Test
    public void playersListAllAndFreeAgentsAndSearchAndPositionNarrowThem() {
        signIn("12345", "ann", "0001");
        MainActivity main = openSection("Players");
        // Page 0 holds every player and page 1 the free agents.
        assertEquals(40, rows(page(main, 0)).size());
        List<Object> freeAgents = rows(page(main, 1));
        assertEquals(8, freeAgents.size());
        // Starting from Double.MAX_VALUE lets the first row pass. Each later row must score no
        // higher than the row before it, so the list is sorted by score, highest first.
        double previous = Double.MAX_VALUE;
        for (Object row : freeAgents) {
            double score = Double.parseDouble(((Player) row).getScore());
            assertTrue(score <= previous);
            previous = score;
        }

        shadowOf(main).clickMenuItem(R.id.action_search);
        search("Hartley");
        waitUntil(() -> rows(page(main, 0)).size() == 1);
        assertEquals("Jalen Hartley", ((Player) rows(page(main, 0)).get(0)).getName());

        shadowOf(main).clickMenuItem(R.id.action_search);
        // Clears the name filter first, so the five quarterbacks expected below come from the full
        // list and not from the single earlier match.
        search("");
        shadowOf(main).clickMenuItem(R.id.action_position);
        choose("QB");
        waitUntil(() -> rows(page(main, 0)).size() == 5);
        assertTrue(rows(page(main, 0)).stream().allMatch(p -> ((Player) p).getPosition().equals("QB")));
    }

    @Test
    public void findAPlayerSearchesByName() {
        signIn("12345", "ann", "0001");
        MainActivity main = openSection("Find a Player");
        // This section opens its search dialog by itself, so the test waits for the dialog before
        // typing.
        waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        search("Brooks");
        List<Object> found = rows((ListFragment) section(main));
        assertEquals(1, found.size());
        assertEquals("Marcus Brooks", ((Player) found.get(0)).getName());
    }

    @Test
    public void aPlayerAddedRemovedAndAddedAgainFromItsDetailIsGoneOnceRemovedFromTheWatchList() {
        League league = signIn("67890", "ben", "0002");
        Player player = new PlayerRepository(RuntimeEnvironment.getApplication()).getPlayer("13020");
        // The detail screen needs both the Player and the League extras.
        PlayerDetailActivity detail = Screens.start(PlayerDetailActivity.class, new Intent().putExtra("Player", player).putExtra("League", league));
        waitUntil(() -> detail.findViewById(R.id.layScrollView).isShown());
        for (String action : new String[] {"Add to Watch List", "Remove from Watch List", "Add to Watch List"}) {
            // The toast count is taken before each action, so a toast from an earlier action
            // cannot end the wait. The wait also needs the detail view shown again, so the next
            // menu click reaches a loaded screen.
            int toasts = ShadowToast.shownToastCount();
            shadowOf(detail).clickMenuItem(R.id.action_actions);
            choose(action);
            confirm();
            waitUntil(() -> ShadowToast.shownToastCount() > toasts && detail.findViewById(R.id.layScrollView).isShown());
        }

        MainActivity main = openSection("Watch List");
        WatchListFragment watchList = (WatchListFragment) section(main);
        // After add, remove and add again, the player must be on the list, and the list's first
        // row is expected to be that player.
        assertEquals("13020", ((Player) rows(watchList).get(0)).getId());
        // Setting the selected row and calling the handler directly takes the place of a long
        // press. Item id 1 is the action expected to remove the row, and the adapter then becomes
        // empty.
        watchList.selectedId = 0;
        watchList.onContextItemSelected(new RoboMenuItem(1));
        waitUntil(() -> watchList.getListAdapter() != null && watchList.getListAdapter().isEmpty());
    }

    @Test
    public void adpMovementAndInjuriesListPlayersInOrder() {
        signIn("12345", "ann", "0001");
        MainActivity main = openSection("ADP");
        List<Object> overall = rows(page(main, 0));
        // Overall ADP is expected to be sorted by average pick, lowest first; each pick is parsed
        // from its string.
        for (int i = 1; i < overall.size(); i++) {
            assertTrue(Double.parseDouble(((Player) overall.get(i - 1)).getAveragePick()) <= Double.parseDouble(((Player) overall.get(i)).getAveragePick()));
        }
        assertTrue(rows(page(main, 1)).stream().allMatch(p -> ((Player) p).getDraftYear().equals("2020")));

        main = openSection("Player Movement");
        List<Object> hot = rows(page(main, 0));
        // At least two rows, so the ordering loop below compares something.
        assertTrue(hot.size() > 1);
        for (int i = 1; i < hot.size(); i++) {
            assertTrue(Double.parseDouble(((Player) hot.get(i - 1)).getPercent()) >= Double.parseDouble(((Player) hot.get(i)).getPercent()));
        }

        main = openSection("Injury Report");
        List<Object> injuries = rows((ListFragment) section(main));
        // Injury rows are expected in exactly this order of positions.
        assertEquals(List.of("QB", "WR", "TE"), injuries.stream().map(r -> ((InjuryReport) r).getPlayer().getPosition()).collect(java.util.stream.Collectors.toList()));
    }

    @Test
    public void adpListsSkipAStoredPlayerWithNoPositionOrDraftYear() {
        // Loads the players first; this test does not sign in.
        Screens.loadPlayers();
        Player unknown = new Player();
        unknown.setId("99999");
        unknown.setName("Unknown Player");
        unknown.setDraftsSelectedIn("12");
        unknown.setAveragePick("50.00");
        // The saved player has no position and no draft year. Any of these lists that held it
        // would throw a NullPointerException in getPosition().equals, so the checks below also
        // prove that it is left out.
        new PlayerRepository(RuntimeEnvironment.getApplication()).savePlayer(unknown);

        List<Player> quarterbacks = Helper.getOverallAdp(RuntimeEnvironment.getApplication(), "QB");
        // The size check keeps allMatch from passing on an empty list.
        assertTrue(quarterbacks.size() > 0 && quarterbacks.stream().allMatch(p -> p.getPosition().equals("QB")));
        assertTrue(Helper.getRookieAdp(RuntimeEnvironment.getApplication(), "QB").stream().allMatch(p -> p.getPosition().equals("QB")));
        assertTrue(Helper.getRookieAdp(RuntimeEnvironment.getApplication(), "All Positions").size() > 0);
    }

    @Test
    public void pagerSectionsOpenOneAfterAnotherFromTheDrawer() {
        signIn("12345", "ann", "0001");
        MainActivity main = openSection("Standings");
        BooleanSupplier standings = () -> texts(main.getWindow().getDecorView()).contains("1. Alpha Dogs");
        BooleanSupplier hotList = () -> texts(main.getWindow().getDecorView()).stream().anyMatch(t -> t.startsWith("Added by"));
        waitUntil(standings);
        show(main, "Player Movement");
        waitUntil(hotList);
        // Waits for the second page to load before leaving the section, so the switch happens with
        // both pages filled.
        rows(page(main, 1));
        show(main, "ADP");
        assertTrue(rows(page(main, 1)).stream().allMatch(p -> ((Player) p).getDraftYear().equals("2020")));
        show(main, "Players");
        assertEquals(40, rows(page(main, 0)).size());
        show(main, "Standings");
        waitUntil(standings);
        show(main, "Player Movement");
        waitUntil(hotList);
        rows(page(main, 1));
    }

    @Test
    public void pagerSectionsStillWorkOnceTheScreenIsRecreated() {
        signIn("12345", "ann", "0001");
        // Installed before the activity is built, so MainActivity's purchase check finds the item
        // owned and lets the sections open.
        OwnedBilling.install();
        // setup takes the activity through create, start and resume. After each recreate,
        // app.get() returns the new instance, which is why every lambda calls it again rather than
        // holding one activity.
        ActivityController<MainActivity> app = Robolectric.buildActivity(MainActivity.class, new Intent()).setup();
        // Each screen is left only once its pages have loaded, as a person would see them.
        BooleanSupplier loaded = () -> !texts(app.get().getWindow().getDecorView()).contains("Loading...");
        BooleanSupplier standings = () -> texts(app.get().getWindow().getDecorView()).containsAll(List.of("3. Coastal Crushers", "West"))
                && loaded.getAsBoolean();
        // Waits for the first section's list before switching sections.
        waitUntil(() -> ((ListFragment) section(app.get())).getListAdapter() != null);
        show(app.get(), "Standings");
        waitUntil(standings);
        show(app.get(), "ADP");
        rows(page(app.get(), 0));
        rows(page(app.get(), 1));
        show(app.get(), "Standings");
        waitUntil(standings);
        // Recreates the screen while Standings is showing, and the same standings must then appear
        // again.
        app.recreate();
        waitUntil(standings);

        for (String name : new String[] {"ADP", "Player Movement"}) {
            show(app.get(), name);
            rows(page(app.get(), 0));
            rows(page(app.get(), 1));
            // The recreate comes after both pages have loaded. The position filter is then used on
            // the restored pages, and it must still narrow page 0 to quarterbacks with nothing
            // left loading.
            app.recreate();
            shadowOf(app.get()).clickMenuItem(R.id.selectPosition);
            choose("QB");
            waitUntil(() -> rows(page(app.get(), 0)).stream().allMatch(p -> ((Player) p).getPosition().equals("QB")) && loaded.getAsBoolean());
        }
    }

    @Test
    public void playerNewsOpensTheNewsOfMyRoster() {
        signIn("12345", "ann", "0001");
        MainActivity main = openSection("Player News");
        WebView news = main.findViewById(R.id.wvWebView);
        waitUntil(() -> shadowOf(news).getLastLoadedUrl() != null);
        // The news address carries the league id and a comma-separated PLAYERS list that is
        // expected to begin with id 13001.
        assertTrue(shadowOf(news).getLastLoadedUrl().startsWith("https://www44.myfantasyleague.com/2020/news_articles?L=12345&PLAYERS=13001,"));
    }
}
