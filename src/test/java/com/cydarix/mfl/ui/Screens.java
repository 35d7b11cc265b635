package com.cydarix.mfl.ui;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Fragment;
import android.app.ListFragment;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.cydarix.mfl.R;
import com.cydarix.mfl.data.LeagueRepository;
import com.cydarix.mfl.data.PlayerRepository;
import com.cydarix.mfl.models.League;
import com.cydarix.mfl.models.Player;
import com.cydarix.mfl.services.LeagueService;
import com.cydarix.mfl.services.PlayerService;
import com.cydarix.mfl.ui.activities.MainActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.function.BooleanSupplier;

/** Drives the app's screens under Robolectric as the platform would. */
public class Screens {
    /** Runs the main looper, where the screens post their results, until the condition holds. */
    public static void waitUntil(BooleanSupplier condition) {
        shadowOf(Looper.getMainLooper()).idle();
        for (int i = 0; i < 300 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        assertTrue("timed out", condition.getAsBoolean());
    }

    public static <T extends Activity> T start(Class<T> screen, Intent intent) {
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    /** Starts the activity that the given one has asked for, which must be of the given class. */
    public static <T extends Activity> T next(Activity from, Class<T> screen) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertNotNull("nothing started", intent);
        assertTrue(intent.getComponent().getClassName(), intent.getComponent().getClassName().equals(screen.getName()));
        return start(screen, intent);
    }

    /** Waits until the activity has started another, then starts that one. */
    public static <T extends Activity> T awaitNext(Activity from, Class<T> screen) {
        waitUntil(() -> shadowOf(from).peekNextStartedActivity() != null);
        return next(from, screen);
    }

    /** The texts a person sees on a view tree, in order. */
    public static List<String> texts(View view) {
        List<String> texts = new ArrayList<>();
        if (view.getVisibility() != View.VISIBLE) {
            return texts;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts.addAll(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return texts;
    }

    /** Fills the local player table from the league server, with ADP, as the settings' reload does. */
    public static void loadPlayers() {
        HashMap<String, Player> players = new HashMap<>();
        for (Player player : new PlayerService().getPlayers(null).getPlayers()) {
            players.put(player.getId(), player);
        }
        for (Player adp : new PlayerService().getAdp()) {
            players.get(adp.getId()).setDraftsSelectedIn(adp.getDraftsSelectedIn());
            players.get(adp.getId()).setAveragePick(adp.getAveragePick());
        }
        new PlayerRepository(RuntimeEnvironment.getApplication()).savePlayers(players);
    }

    /** Logs in as the owner and reads the league, as the league set-up screens do. */
    public static League login(String leagueId, String user, String franchiseId) {
        LeagueService service = new LeagueService();
        League search = new League();
        search.setId(leagueId);
        search.setMflBaseServerId("44");
        String token = service.leagueDetailValidation(search, user, user + "-" + leagueId);
        League league = service.getLeagueInformation(search);
        league.setMflBaseServerId("44");
        league.setFranchiseId(franchiseId);
        league.setFranchiseAuthToken(token);
        return league;
    }

    /** Signs in and saves the league with the player table filled, as after the league set-up. */
    public static League signIn(String leagueId, String user, String franchiseId) {
        League league = login(leagueId, user, franchiseId);
        new LeagueRepository(RuntimeEnvironment.getApplication()).saveLeague(league);
        loadPlayers();
        return league;
    }

    /** Starts the app behind the purchase check and opens a section from its drawer. */
    public static MainActivity openSection(String name) {
        return openSection(name, new Intent());
    }

    /** The same, on the league that the leagues screen hands MainActivity. */
    public static MainActivity openSection(String name, League league) {
        return openSection(name, new Intent().putExtra("League", league));
    }

    private static MainActivity openSection(String name, Intent intent) {
        OwnedBilling.install();
        MainActivity main = start(MainActivity.class, intent);
        // A person sees the scores the app opens on before reaching for the drawer.
        waitUntil(() -> ((ListFragment) section(main)).getListAdapter() != null);
        return show(main, name);
    }

    /** Opens a section from the drawer of a MainActivity already on screen. */
    public static MainActivity show(MainActivity main, String name) {
        // A tap waits in the main queue behind what the screens have already posted.
        waitUntil(() -> true);
        ListView sections = main.findViewById(R.id.lstSections);
        sections.performItemClick(null, java.util.Arrays.asList(MainActivity.Sections).indexOf(name), 0);
        waitUntil(() -> true);
        return main;
    }

    public static Fragment section(Activity main) {
        return main.getFragmentManager().findFragmentById(R.id.layContent);
    }

    /** Picks the item with the given text in the dialog on screen. */
    public static void choose(String item) {
        ShadowAlertDialog dialog = shadowOf(ShadowAlertDialog.getLatestAlertDialog());
        dialog.clickOnItem(java.util.Arrays.asList(dialog.getItems()).stream().map(CharSequence::toString)
                .collect(java.util.stream.Collectors.toList()).indexOf(item));
    }

    /** Presses the positive button of the dialog on screen. */
    public static void confirm() {
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
    }

    /** The rows of a list fragment once they satisfy the condition. */
    public static List<Object> awaitRows(ListFragment fragment, java.util.function.Predicate<List<Object>> until) {
        waitUntil(() -> fragment.getView() != null && fragment.getListAdapter() != null && until.test(rows(fragment)));
        return rows(fragment);
    }

    private static List<Object> rows(ListFragment fragment) {
        List<Object> rows = new ArrayList<>();
        for (int i = 0; i < fragment.getListAdapter().getCount(); i++) {
            rows.add(fragment.getListAdapter().getItem(i));
        }
        return rows;
    }
}
