/*
 * Runs LeagueService, PlayerService and DraftService directly against a local league server and
 * checks their parsed results by count and value. Before every test the player list is loaded
 * through Screens, and most tests then take a League from Screens.login, whose franchise token the
 * service calls carry. Read-only checks use league 12345. Tests that change state use league 67890
 * and then read back through the same services to confirm that the change took effect. The last
 * test shows that an unissued token raises UnauthorizedException on a write call and on a read
 * call.
 */
package com.cydarix.mfl.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.content.Context;

import com.cydarix.mfl.models.Answer;
import com.cydarix.mfl.models.Franchise;
import com.cydarix.mfl.models.League;
import com.cydarix.mfl.models.LeagueChatItem;
import com.cydarix.mfl.models.Matchup;
import com.cydarix.mfl.models.MessagePost;
import com.cydarix.mfl.models.PendingTrade;
import com.cydarix.mfl.models.Player;
import com.cydarix.mfl.models.Poll;
import com.cydarix.mfl.ui.Screens;
import com.cydarix.mfl.utilities.UnauthorizedException;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.HashMap;
import java.util.List;
import java.util.stream.Collectors;

/**
 * The app's services against the league-server stand-in (started by stubs/league-server/with-server.sh).
 * Writes go to league 67890, whose state no other test reads.
 */
@RunWith(RobolectricTestRunner.class)
public class LeagueServerTest {
    /**
     * Robolectric's application, passed to every service method that takes a Context.
     */
    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * JUnit builds a new test instance for each test method, so these services are never shared
     * between tests.
     */
    private final LeagueService leagueService = new LeagueService();
    private final PlayerService playerService = new PlayerService();

    /**
     * Runs before each test, so each test starts from the same loaded players whatever order the
     * tests run in.
     */
    @Before
    public void loadPlayers() {
        Screens.loadPlayers();
    }

    /**
     * Maps each player to its id and keeps a null entry as null, so the result has the same length
     * and order as the input. Example: [player 13020, null] becomes ["13020", null]. Membership
     * checks then compare ids rather than Player objects.
     */
    private static List<String> ids(List<Player> players) {
        return players.stream().map(p -> p == null ? null : p.getId()).collect(Collectors.toList());
    }

    @Test
    public void loginGivesATokenAndAWrongPasswordNone() {
        League league = new League();
        league.setId("12345");
        // The server id becomes part of the host in the league's home URL; "44" gives the www44
        // host checked below.
        league.setMflBaseServerId("44");
        // A right password gives a non-null token and a wrong one gives null rather than an
        // exception.
        assertNotNull(leagueService.leagueDetailValidation(league, "ann", "ann-12345"));
        assertNull(leagueService.leagueDetailValidation(league, "ann", "wrong"));
        List<League> found = leagueService.searchLeagues("gridiron");
        assertEquals(1, found.size());
        assertEquals("https://www44.myfantasyleague.com/2020/home/12345", found.get(0).getHomeURL());
    }

    @Test
    public void leagueInformationPlayersAndAdpParse() {
        League league = Screens.login("12345", "ann", "0001");
        assertEquals("Gridiron Legends", league.getName());
        assertEquals(4, league.getFranchises().size());
        assertEquals(2, league.getDivisions().size());
        assertEquals(6, league.getPositions().size());
        assertEquals("2019", league.getHistory().get(0).getYear());

        // A null argument asks for the full player list.
        List<Player> players = playerService.getPlayers(null).getPlayers();
        assertEquals(40, players.size());
        assertEquals("Jalen Hartley", players.get(0).getName());
        // With that value passed instead of null, the same call is expected to return no players.
        assertTrue(playerService.getPlayers("1598918400").getPlayers().isEmpty());
        Player adp = playerService.getAdp().get(0);
        // The average pick comes back as a string, so it is parsed before the first ADP entry is
        // compared.
        assertTrue(Double.parseDouble(adp.getAveragePick()) < 2);
    }

    @Test
    public void rostersFreeAgentsAndScores() {
        League league = Screens.login("12345", "ann", "0001");
        // For the same franchise, getMyRoster is expected to return seven players and
        // PlayerService.getRoster eight, so the two calls are not interchangeable.
        List<Player> roster = leagueService.getMyRoster(context, league, "0001");
        assertEquals(7, roster.size());
        assertNotNull(roster.get(0).getProjScore());
        assertEquals(8, playerService.getRoster(context, league, "0001").size());

        List<Player> freeAgents = playerService.getFreeAgents("12345", "WR");
        assertEquals(2, freeAgents.size());
        // A player on the roster must not also appear among the free agents.
        assertFalse(ids(freeAgents).contains(roster.get(0).getId()));

        // The map is keyed by player id. A free agent's status is "FA" and a rostered player's
        // status is null.
        HashMap<String, Player> scores = playerService.getPlayersWithScores("44", "2020", "12345");
        assertEquals("FA", scores.get(freeAgents.get(0).getId()).getStatus());
        assertNull(scores.get(roster.get(0).getId()).getStatus());

        Franchise injured = playerService.getInjuredReserve(context, league).get(0);
        assertEquals("INJURED_RESERVE", injured.getPlayers().get(0).getStatus());
        // getPlayerStatus gives "Free Agent" for an unowned player and the owning franchise's name
        // otherwise.
        assertEquals("Free Agent", playerService.getPlayerStatus(league, freeAgents.get(0)).getStatus());
        assertEquals("Alpha Dogs", playerService.getPlayerStatus(league, roster.get(0)).getStatus());
    }

    @Test
    public void liveScoringAndStandings() {
        League league = Screens.login("12345", "ann", "0001");
        List<Matchup> matchups = leagueService.getMflLiveScores(context, league, 1);
        assertEquals(2, matchups.size());
        assertEquals("0001", matchups.get(0).getAwayFranchise().getId());
        assertEquals("0002", matchups.get(0).getHomeFranchise().getId());
        // A week with no matchups yields null rather than an empty list, so callers must check for
        // null.
        assertNull(leagueService.getMflLiveScores(context, league, 9));

        List<Franchise> live = leagueService.getMflFranchises(context, league, 1);
        assertEquals(4, live.size());
        // Scores are decimal strings, so each player's score is parsed and summed. The total must
        // match the franchise score within 0.01 to allow for rounding.
        double total = 0;
        for (Player player : live.get(0).getPlayers()) total += Double.parseDouble(player.getScore());
        assertEquals(Double.parseDouble(live.get(0).getScore()), total, 0.01);

        List<Franchise> standings = leagueService.getMflStandings(league);
        assertEquals("2", standings.get(0).getWins());
        assertEquals("East", standings.get(0).getDivision());

        Franchise weekly = leagueService.getWeeklyResults(context, league, "1").get(0);
        assertEquals(7, weekly.getPlayers().size());
        // Of the seven players in the weekly result, six are flagged as starters.
        assertEquals(6, weekly.getPlayers().stream().filter(Player::isStarter).count());
    }

    @Test
    public void writesShowInTheNextRead() throws Exception {
        // Both owners belong to league 67890. The second owner reads what the first one writes.
        League ann = Screens.login("67890", "ann", "0001");
        League ben = Screens.login("67890", "ben", "0002");
        Player freeAgent = playerService.getFreeAgents("67890", "TE").get(0);

        // The add call returns a message containing "watch list"; the read that follows proves the
        // add was stored.
        assertTrue(leagueService.addToWatchList(ann, freeAgent).contains("watch list"));
        assertTrue(ids(leagueService.getMyWatchList(context, ann)).contains(freeAgent.getId()));
        leagueService.removeFromWatchList(ann, freeAgent);
        assertFalse(ids(leagueService.getMyWatchList(context, ann)).contains(freeAgent.getId()));

        // A public post goes out first and then a private one to the second owner's franchise,
        // which is named in the message board check below.
        leagueService.postToLeagueChat(ann, "Hello all", "everyone");
        leagueService.postToLeagueChat(ann, "Just for you", "Frost Giants");
        List<LeagueChatItem> benChat = leagueService.getLeagueChat(ben);
        // Newest first: the private message is at index 0 and the earlier public one at index 1.
        assertEquals("Just for you", benChat.get(0).getMessage());
        assertEquals("Frost Giants", benChat.get(0).getTo());
        assertEquals("Hello all", benChat.get(1).getMessage());
        // A third owner in the same league must not have the private message at the top of their
        // chat.
        assertFalse(leagueService.getLeagueChat(Screens.login("67890", "cal", "0003")).get(0).getMessage().equals("Just for you"));

        leagueService.createReply(ben, "5001", "Count me in");
        List<MessagePost> posts = leagueService.getMessageBoardThreadPosts(ben, "5001");
        // The reply is expected to be the last post of the thread and to be attributed to the
        // replying owner's franchise name.
        assertEquals("Count me in", posts.get(posts.size() - 1).getBody());
        assertEquals("Frost Giants", posts.get(posts.size() - 1).getFranchise());

        Poll poll = leagueService.getPolls(ben).get(0);
        assertFalse(poll.isHasVoted());
        // Answer "2" refers to the second answer, so its count is read at index 1 below.
        leagueService.postPollAnswer(ben, poll, "2");
        Poll voted = leagueService.getPolls(ben).get(0);
        assertTrue(voted.isHasVoted());
        Answer no = voted.getAnswers().get(1);
        assertEquals("1", no.getVotes());
    }

    @Test
    public void anOfferedTradeIsPendingAndAcceptingMovesThePlayers() {
        League ann = Screens.login("67890", "ann", "0001");
        League ben = Screens.login("67890", "ben", "0002");
        // Lists what each side of the first two franchises could trade; the first player of each
        // side is offered.
        PendingTrade assets = leagueService.getTradeableAssests(context, ann, ann.getFranchises().get(0), ann.getFranchises().get(1));
        String give = assets.getOfferingPlayers().get(0).getId();
        String receive = assets.getReceivingPlayers().get(0).getId();
        PendingTrade offer = new PendingTrade();
        offer.setOfferedto("0002");
        offer.setWill_give_up(give);
        offer.setWill_receive(receive);
        leagueService.offerTrade(ann, offer);

        // The new offer is expected to be the last pending trade. The list size is kept so the
        // count can be compared after the trade is accepted.
        List<PendingTrade> pending = leagueService.getPendingTrades(context, ben);
        PendingTrade trade = pending.get(pending.size() - 1);
        assertEquals(give, trade.getWill_give_up());
        assertEquals(give, trade.getOfferingPlayers().get(0).getId());
        // Accepting returns a fixed confirmation string. The rosters read afterwards must show the
        // two players swapped.
        assertEquals("Trade has been accepted.", leagueService.respondToTrade(ben, trade, "accept"));

        assertTrue(ids(playerService.getRoster(context, ben, "0002")).contains(give));
        assertTrue(ids(playerService.getRoster(context, ann, "0001")).contains(receive));
        assertEquals(pending.size() - 1, leagueService.getPendingTrades(context, ben).size());
        // The newest transaction of the league is the trade that was just accepted.
        assertEquals("TRADE", leagueService.getTransactions(context, ann).get(0).getType());
    }

    @Test
    public void theDraftPickGoesToTheFranchiseOnTheClock() {
        League cal = Screens.login("67890", "cal", "0003");
        League dee = Screens.login("67890", "dee", "0004");
        DraftService draftService = new DraftService();
        // isItOwnersTurn returns an array whose first element is the Boolean answer.
        assertEquals(Boolean.TRUE, draftService.isItOwnersTurn("BackgroundService", cal, "0003")[0]);
        assertEquals(Boolean.FALSE, draftService.isItOwnersTurn("BackgroundService", dee, "0004")[0]);

        Player pick = playerService.getFreeAgents("67890", "QB").get(0);
        // The name is changed so the confirmation below can be matched on it.
        pick.setName("The Pick");
        // The franchise that is not on the clock is refused and no selection is made.
        assertEquals("It is not your turn to draft.", leagueService.makeDraftSelection(dee, pick));
        assertTrue(leagueService.makeDraftSelection(cal, pick).startsWith("Your pick of 'The Pick'"));

        // Index 10 is the eleventh selection; with four franchises that is the third pick of the
        // third round. After it, the turn passes to franchise 0004.
        assertEquals(pick.getId(), draftService.getDraftResults(context, cal).get(10).getPlayerId());
        assertEquals(Boolean.TRUE, draftService.isItOwnersTurn("BackgroundService", dee, "0004")[0]);
    }

    @Test
    public void aTokenTheServerNeverIssuedAsksForReauthorization() {
        League league = Screens.login("12345", "ann", "0001");
        // A token the server never issued; every other field of the league comes from a real
        // login.
        league.setFranchiseAuthToken("forged");
        try {
            // A write and a read are both tried, so that both kinds of call raise
            // UnauthorizedException. fail runs only if no exception is thrown.
            leagueService.addToWatchList(league, new Player());
            fail("no UnauthorizedException");
        } catch (UnauthorizedException expected) {
        }
        try {
            leagueService.getPendingTrades(context, league);
            fail("no UnauthorizedException");
        } catch (UnauthorizedException expected) {
        }
    }
}
