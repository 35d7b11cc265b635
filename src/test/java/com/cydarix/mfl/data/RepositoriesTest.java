/*
 * Writes through the league, player and league chat repositories under Robolectric and reads each
 * back. league() builds a minimal League with an id, a name derived from it, a franchise and a
 * token.
 */
package com.cydarix.mfl.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Context;


import com.cydarix.mfl.models.League;
import com.cydarix.mfl.models.LeagueChatItem;
import com.cydarix.mfl.models.Player;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class RepositoriesTest {
    private final Context context = RuntimeEnvironment.getApplication();

    private static League league(String id, String franchiseId, String token) {
        League league = new League();
        league.setId(id);
        league.setName("League " + id);
        league.setFranchiseId(franchiseId);
        league.setFranchiseAuthToken(token);
        return league;
    }

    @Test
    public void savedLeagueComesBackWithTokenAndFranchise() {
        LeagueRepository repository = new LeagueRepository(context);
        // Saving the same id twice keeps one league with the later token, so with a third league
        // the count below is 2.
        repository.saveLeague(league("12345", "0001", "old"));
        repository.saveLeague(league("12345", "0001", "tok"));
        repository.saveLeague(league("67890", "0003", "other"));

        League saved = repository.getLeague("12345");
        assertEquals("tok", saved.getFranchiseAuthToken());
        assertEquals("0001", saved.getFranchiseId());
        assertEquals(2, repository.getLeagues().size());
        // An unknown id gives null rather than throwing.
        assertNull(repository.getLeague("99999"));
    }

    @Test
    public void savedPlayersFillTheirFields() {
        Player stored = new Player();
        stored.setId("13593");
        stored.setName("Patrick Mahomes");
        stored.setPosition("QB");
        stored.setTeam("KCC");
        stored.setCollege("Texas Tech");
        HashMap<String, Player> map = new HashMap<>();
        map.put("13593", stored);
        PlayerRepository repository = new PlayerRepository(context);
        repository.savePlayers(map);

        assertEquals("KCC", repository.getPlayer("13593").getTeam());
        // An empty id and an unknown one both give null.
        assertNull(repository.getPlayer(""));
        assertNull(repository.getPlayer("1"));

        Player rosterPlayer = new Player();
        rosterPlayer.setId("13593");
        Player unknown = new Player();
        unknown.setId("1");
        unknown.setName("Kept");
        // getPlayers fills the stored fields into each listed player by id and keeps the list
        // order; a player with no stored match keeps its own fields.
        ArrayList<Player> filled = repository.getPlayers(new ArrayList<>(List.of(rosterPlayer, unknown)));
        assertEquals("Patrick Mahomes", filled.get(0).getName());
        assertEquals("QB", filled.get(0).getPosition());
        assertEquals("Texas Tech", filled.get(0).getCollege());
        assertEquals("Kept", filled.get(1).getName());
    }

    @Test
    public void leagueChatRoundTrips() {
        LeagueChatRepository repository = new LeagueChatRepository(context);
        League league = league("12345", "0001", "tok");
        assertEquals(0, repository.getLeagueChat(league).size());
        // A league with an empty franchise id gives null, while a franchise with no saved chat
        // gives an empty list.
        assertNull(repository.getLeagueChat(league("12345", "", "tok")));

        LeagueChatItem item = new LeagueChatItem();
        item.setId("1600000000123456");
        item.setFranchise("0002");
        item.setMessage("Good luck");
        // Saved under the league and read back below with its message and franchise.
        repository.saveLeagueChat(league, Collections.singletonList(item));

        List<LeagueChatItem> chat = repository.getLeagueChat(league);
        assertEquals(1, chat.size());
        assertEquals("Good luck", chat.get(0).getMessage());
        assertEquals("0002", chat.get(0).getFranchise());
    }
}
