/*
 * Fetches player data from the fantasy league server as XML and turns it into Player, Franchise
 * and PlayerStatus objects. Each public method builds a request URL from a base URL supplied by
 * BaseService plus a TYPE and query parameters, gets an XmlPullParser from makeApiCallXml, and
 * walks its events until END_DOCUMENT, reading attributes off the tags it cares about. The
 * roster-based methods and getPlayerMovement resolve ids through PlayerRepository, so they return
 * only players already stored locally, with per-call fields such as status, salary or percent
 * written onto those objects. getPlayers and getAdp build fresh objects instead and are the
 * sources PlayerUpdateIntentService uses to fill that repository. No state is kept between calls.
 */
package com.cydarix.mfl.services;

import android.content.Context;

import com.cydarix.mfl.data.PlayerRepository;
import com.cydarix.mfl.models.Franchise;
import com.cydarix.mfl.models.League;
import com.cydarix.mfl.models.Player;
import com.cydarix.mfl.models.PlayerMovement;
import com.cydarix.mfl.models.PlayerStatus;
import com.cydarix.mfl.models.PlayersResponse;
import com.cydarix.mfl.utilities.Constants;
import com.cydarix.mfl.utilities.Helper;
import com.cydarix.mfl.utilities.PercentComparator;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import lombok.SneakyThrows;

import org.xmlpull.v1.XmlPullParser;

public class PlayerService extends BaseService {

    /**
     * Downloads average draft position data for all players; each player tag yields a new Player
     * carrying only id, draftsSelectedIn, averagePick, minPick and maxPick, all kept as the raw
     * attribute strings. Lombok's SneakyThrows lets checked parser and I/O exceptions escape
     * without a throws clause, and the catch block only rethrows, so any failure reaches the
     * caller unchanged, as in every method of this class.
     */
    @SneakyThrows
    public List<Player> getAdp() {

        List<Player> players = new ArrayList<>();

        try {

            String url = String.format("%s?TYPE=adp", super.getApiBaseUrl());
            XmlPullParser xmlPullParser = super.makeApiCallXml(url);

            int eventType = xmlPullParser.getEventType();
            while (eventType != XmlPullParser.END_DOCUMENT) {
                // Only start tags named player are read; an attribute missing from a tag comes
                // back as null from getAttributeValue and is stored as null.
                if (eventType == XmlPullParser.START_TAG && xmlPullParser.getName().compareTo("player") == 0) {
                    Player player = new Player();
                    player.setId(xmlPullParser.getAttributeValue(null, "id"));
                    player.setDraftsSelectedIn(xmlPullParser.getAttributeValue(null, "draftsSelectedIn"));
                    player.setAveragePick(xmlPullParser.getAttributeValue(null, "averagePick"));
                    player.setMinPick(xmlPullParser.getAttributeValue(null, "minPick"));
                    player.setMaxPick(xmlPullParser.getAttributeValue(null, "maxPick"));
                    players.add(player);
                }
                // next advances one event at a time, including text and end tags, which this loop
                // ignores.
                eventType = xmlPullParser.next();
            }

            return players;
        } catch (Exception e) {
            throw e;
        }
    }

    /**
     * Lists the players not on any roster in a league, optionally narrowed to one position; the
     * returned players have only their id set, so any other detail has to come from another
     * source.
     */
    @SneakyThrows
    public ArrayList<Player> getFreeAgents(String leagueId, String position) {
        try {
            ArrayList<Player> freeAgents = new ArrayList<>();

            String url;
            // The literal "All Positions" is the value that drops the POSITION filter; any other
            // string is passed through unchanged as the POSITION parameter.
            if (position.equals("All Positions")) {
                url = String.format("%s?TYPE=freeAgents&L=%s", super.getExportBaseUrl(null), leagueId);
            } else {
                url = String.format("%s?TYPE=freeAgents&L=%s&POSITION=%s", super.getExportBaseUrl(null), leagueId, position);
            }

            XmlPullParser xmlPullParser = super.makeApiCallXml(url);

            int eventType = xmlPullParser.getEventType();
            while (eventType != XmlPullParser.END_DOCUMENT) {

                if (eventType == XmlPullParser.START_TAG && xmlPullParser.getName().compareTo("player") == 0) {
                    Player player = new Player();
                    player.setId(xmlPullParser.getAttributeValue(null, "id"));
                    freeAgents.add(player);
                }

                eventType = xmlPullParser.next();
            }

            return freeAgents;
        } catch (Exception e) {
            throw e;
        }
    }

    /**
     * Builds, per franchise, the list of players whose roster status is INJURED_RESERVE, from the
     * rosters export for the whole league. A franchise tag opens a new Franchise and each later
     * player tag is attached to the most recently opened one, so grouping relies on player tags
     * sitting inside their franchise element. An empty result means no such players league-wide,
     * or none that are stored locally.
     */
    @SneakyThrows
    public List<Franchise> getInjuredReserve(Context context, League league) {
        try {

            List<Franchise> injRes = new ArrayList<>();
            Franchise franchise = null;
            PlayerRepository pRepo = new PlayerRepository(context);

            String url = String.format("%s?TYPE=rosters&L=%s", super.getExportBaseUrl(league), league.getId());
            XmlPullParser xmlPullParser = super.makeApiCallXml(league, url);

            int eventType = xmlPullParser.getEventType();
            while (eventType != XmlPullParser.END_DOCUMENT) {

                if (eventType == XmlPullParser.START_TAG) {
                    if (xmlPullParser.getName().compareTo("franchise") == 0) {
                        franchise = new Franchise();
                        franchise.setPlayers(new ArrayList<Player>());
                        franchise.setId(xmlPullParser.getAttributeValue(null, "id"));

                        // The name comes from the league's own franchise list; if no id matches,
                        // the name stays unset.
                        for (Franchise f : league.getFranchises()) {
                            if (f.getId().equals(franchise.getId())) {
                                franchise.setName(f.getName());
                                break;
                            }
                        }
                    } else if (xmlPullParser.getName().compareTo("player") == 0) {
                        // Players are resolved from the local repository rather than built from
                        // the XML, so an id not yet stored locally is skipped entirely.
                        Player player = pRepo.getPlayer(xmlPullParser.getAttributeValue(null, "id"));
                        if (player != null) {
                            player.setStatus(xmlPullParser.getAttributeValue(null, "status"));
                            // Salary is set to null when the attribute is absent, so the object
                            // never keeps a salary it held before this call.
                            if (xmlPullParser.getAttributeValue(null, "salary") != null) {
                                player.setSalary(xmlPullParser.getAttributeValue(null, "salary"));
                            } else {
                                player.setSalary(null);
                            }
                            if (player.getStatus().equals("INJURED_RESERVE")) {
                                if ((franchise != null) && (franchise.getPlayers() != null)) {
                                    franchise.getPlayers().add(player);
                                }
                            }
                        }
                    }
                } else if (eventType == XmlPullParser.END_TAG) {
                    // Membership is decided at the closing franchise tag, once all its players
                    // have been seen; a franchise with zero matching players is dropped.
                    if (xmlPullParser.getName().compareTo("franchise") == 0) {
                        if ((franchise != null) && (franchise.getPlayers() != null) && (franchise.getPlayers().size() > 0)) {
                            injRes.add(franchise);
                        }
                    }
                }

                eventType = xmlPullParser.next();
            }

            return injRes;
        } catch (Exception e) {
            throw e;
        }
    }

    /**
     * Returns the players most added or most dropped across the site for the week in
     * Constants.CurrentNflWeek, filtered to one position and ordered by PercentComparator.
     * movement must be ADD or DROP; any other value throws before a request is made.
     */
    @SneakyThrows
    public List<Player> getPlayerMovement(Context context, PlayerMovement movement, String position) {

        try {
            List<Player> movers = new ArrayList<>();
            List<Player> sortedMovers = new ArrayList<>();
            PlayerRepository pRepo = new PlayerRepository(context);
            String url;

            if (movement == PlayerMovement.ADD) {
                url = String.format("%s?TYPE=topAdds&W=%s", super.getApiBaseUrl(), Constants.CurrentNflWeek);
            } else if (movement == PlayerMovement.DROP) {
                url = String.format("%s?TYPE=topDrops&W=%s", super.getApiBaseUrl(), Constants.CurrentNflWeek);
            } else {
                throw new Exception("PlayerMovement is something it shouldn't be.");
            }

            XmlPullParser xmlPullParser = super.makeApiCallXml(null, url);

            int eventType = xmlPullParser.getEventType();
            while (eventType != XmlPullParser.END_DOCUMENT) {
                if (eventType == XmlPullParser.START_TAG && xmlPullParser.getName().compareTo("player") == 0) {
                    // The percent is written onto the stored player object; ids not found locally
                    // are dropped and never reach the filter.
                    Player player = pRepo.getPlayer(xmlPullParser.getAttributeValue(null, "id"));
                    if (player != null) {
                        player.setPercent(xmlPullParser.getAttributeValue(null, "percent"));
                        movers.add(player);
                    }
                }
                eventType = xmlPullParser.next();
            }
            // A null position and the literal "All Positions" both keep every mover; otherwise the
            // match uses case-sensitive equals, and players with no stored position are left out.
            if ((position != null) && (!position.equals("All Positions"))) {
                for (Player player : movers) {
                    if ((player != null) && (player.getPosition() != null) && (player.getPosition().equals(position))) {
                        sortedMovers.add(player);
                    }
                }
            } else {
                sortedMovers.addAll(movers);
            }
            // Sorting runs after filtering, so only the kept players are ordered; the order itself
            // is whatever PercentComparator defines.
            Collections.sort(sortedMovers, new PercentComparator());

            return sortedMovers;
        } catch (Exception e) {
            throw e;
        }
    }

    /**
     * Looks up who holds one player in a league and returns a PlayerStatus with the id and a
     * shortened status text, or null if the response has no playerStatus tag. If several such tags
     * appear, the last one wins, because each replaces playerStatus.
     */
    @SneakyThrows
    public PlayerStatus getPlayerStatus(League league, Player player) {

        try {
            PlayerStatus playerStatus = null;
            String url = String.format("%s?TYPE=playerStatus&L=%s&P=%s", super.getExportBaseUrl(league), league.getId(), player.getId());
            XmlPullParser xmlPullParser = super.makeApiCallXml(league, url);

            int eventType = xmlPullParser.getEventType();
            while (eventType != XmlPullParser.END_DOCUMENT) {
                if (eventType == XmlPullParser.START_TAG && xmlPullParser.getName().compareTo("playerStatus") == 0) {
                    playerStatus = new PlayerStatus();
                    playerStatus.setId(xmlPullParser.getAttributeValue(null, "id"));
                    playerStatus.setStatus(xmlPullParser.getAttributeValue(null, "status"));
                    // Text from the first " -" onward is cut off unless the status is exactly
                    // "Free Agent": for example "Team A - Bench" becomes "Team A", while a status
                    // with no " -" is kept whole.
                    if (!playerStatus.getStatus().equals("Free Agent") && (playerStatus.getStatus().contains(" -"))) {
                        playerStatus.setStatus(playerStatus.getStatus().substring(0, playerStatus.getStatus().indexOf(" -")));
                    }
                }
                eventType = xmlPullParser.next();
            }

            return playerStatus;
        } catch (Exception e) {
            throw e;
        }
    }

    /**
     * Fetches the full player list, or only the players changed after since when since is
     * non-empty, and returns them with the timestamp the server sent on the players root tag.
     * PlayerUpdateIntentService stores that timestamp and passes it back as since on its next run.
     */
    @SneakyThrows
    public PlayersResponse getPlayers(String since) {

        PlayersResponse playersResponse = new PlayersResponse();
        playersResponse.setPlayers(new ArrayList<Player>());

        try {
            String url;
            if (Helper.isNullOrEmpty(since)) {
                url = String.format("%s?TYPE=players&DETAILS=1", super.getApiBaseUrl());
            } else {
                url = String.format("%s?TYPE=players&DETAILS=1&SINCE=%s", super.getApiBaseUrl(), since);
            }

            XmlPullParser xmlPullParser = super.makeApiCallXml(url);

            int eventType = xmlPullParser.getEventType();
            while (eventType != XmlPullParser.END_DOCUMENT) {

                if (eventType == XmlPullParser.START_TAG) {
                    if (xmlPullParser.getName().compareTo("players") == 0) {
                        playersResponse.setTimestamp(xmlPullParser.getAttributeValue(null, "timestamp"));
                    } else if (xmlPullParser.getName().compareTo("player") == 0) {
                        Player player = new Player();
                        player.setId(xmlPullParser.getAttributeValue(null, "id"));
                        player.setName(xmlPullParser.getAttributeValue(null, "name"));

                        // Each optional attribute is copied only when present, so an absent one
                        // leaves the field at whatever new Player() starts with.
                        if (xmlPullParser.getAttributeValue(null, "position") != null) {
                            player.setPosition(xmlPullParser.getAttributeValue(null, "position"));
                        }

                        if (xmlPullParser.getAttributeValue(null, "team") != null) {
                            player.setTeam(xmlPullParser.getAttributeValue(null, "team"));
                        }

                        if (xmlPullParser.getAttributeValue(null, "college") != null) {
                            player.setCollege(xmlPullParser.getAttributeValue(null, "college"));
                        }

                        if (xmlPullParser.getAttributeValue(null, "weight") != null) {
                            player.setWeight(xmlPullParser.getAttributeValue(null, "weight"));
                        }

                        if (xmlPullParser.getAttributeValue(null, "birthdate") != null) {
                            player.setBirthdate(xmlPullParser.getAttributeValue(null, "birthdate"));
                        }

                        if (xmlPullParser.getAttributeValue(null, "draft_year") != null) {
                            player.setDraftYear(xmlPullParser.getAttributeValue(null, "draft_year"));
                        }

                        if (xmlPullParser.getAttributeValue(null, "draft_round") != null) {
                            player.setDraftRound(xmlPullParser.getAttributeValue(null, "draft_round"));
                        }

                        if (xmlPullParser.getAttributeValue(null, "status") != null) {
                            player.setStatus(xmlPullParser.getAttributeValue(null, "status"));
                        }

                        if (xmlPullParser.getAttributeValue(null, "height") != null) {
                            player.setHeight(xmlPullParser.getAttributeValue(null, "height"));
                        }

                        if (xmlPullParser.getAttributeValue(null, "draft_pick") != null) {
                            player.setDraftPick(xmlPullParser.getAttributeValue(null, "draft_pick"));
                        }

                        if (xmlPullParser.getAttributeValue(null, "jersey") != null) {
                            player.setJersey(xmlPullParser.getAttributeValue(null, "jersey"));
                        }

                        if (xmlPullParser.getAttributeValue(null, "twitter_username") != null) {
                            player.setTwitterUsername(xmlPullParser.getAttributeValue(null, "twitter_username"));
                        }

                        // Names sent as "Last, First" are reordered: "Smith, John" splits into
                        // [Smith, John] and becomes "John Smith". A name with more than one ", ",
                        // such as "Smith, John, Jr.", splits into three parts and is left
                        // unchanged.
                        if (player.getName().contains(", ")) {
                            List<String> nameList = Arrays.asList(player.getName().split(", "));
                            if ((nameList != null) && (nameList.size() == 2)) {
                                player.setName(String.format("%s %s", nameList.get(1), nameList.get(0)));
                            } else {
                                player.setName(player.getName());
                            }
                        } else {
                            player.setName(player.getName());
                        }

                        playersResponse.getPlayers().add(player);
                    }
                }

                eventType = xmlPullParser.next();
            }

            return playersResponse;
        } catch (Exception e) {
            throw e;
        }

    }

    /**
     * Returns year-to-date scores for every player in a league, keyed by player id; year and week
     * only choose the base URL, since W is always YTD. Rank is the 1-based position of the entry
     * among entries with a non-empty id, so it follows whatever order the server lists them in.
     */
    @SneakyThrows
    public HashMap<String, Player> getPlayersWithScores(String year, String week, String leagueId) {

        try {
            HashMap<String, Player> scoredPlayers = new HashMap<>();

            Player player;
            int count = 1;
            String url = String.format("%s?TYPE=playerScores&L=%s&W=YTD", super.getExportBaseUrl(year, week), leagueId);
            XmlPullParser xmlPullParser = super.makeApiCallXml(null, url);

            int eventType = xmlPullParser.getEventType();
            while (eventType != XmlPullParser.END_DOCUMENT) {
                if ((eventType == XmlPullParser.START_TAG) && (xmlPullParser.getName().compareTo("playerScore") == 0)) {
                    player = new Player();
                    player.setId(xmlPullParser.getAttributeValue(null, "id"));

                    // Entries without an id get no rank and do not advance count, so ranks stay
                    // consecutive: ids A, empty, B receive ranks 1 and 2.
                    if (!Helper.isNullOrEmpty(player.getId())) {
                        player.setRank(count++);
                        player.setScore(xmlPullParser.getAttributeValue(null, "score"));

                        String isAvailable = xmlPullParser.getAttributeValue(null, "isAvailable");
                        // Only an isAvailable of "1" marks the player FA; any other value leaves
                        // the status unset.
                        if (!Helper.isNullOrEmpty(isAvailable) && isAvailable.equals("1")) {
                            player.setStatus("FA");
                        }
                        // A repeated id replaces the earlier map entry, even though the earlier
                        // entry already used up a rank number.
                        scoredPlayers.put(xmlPullParser.getAttributeValue(null, "id"), player);
                    }
                }

                eventType = xmlPullParser.next();
            }

            return scoredPlayers;
        } catch (Exception e) {
            throw e;
        }

    }

    /**
     * Returns one franchise's roster as locally stored players with this league's status and
     * salary written onto them; ids missing from the repository are skipped, so the list can be
     * shorter than the roster.
     */
    @SneakyThrows
    public List<Player> getRoster(Context context, League league, String franchiseId) {

        try {

            List<Player> players = new ArrayList<>();
            PlayerRepository pRepo = new PlayerRepository(context);

            String url = String.format("%s?TYPE=rosters&L=%s&FRANCHISE=%s", super.getExportBaseUrl(null), league.getId(), franchiseId);
            XmlPullParser xmlPullParser = super.makeApiCallXml(league, url);

            int eventType = xmlPullParser.getEventType();
            while (eventType != XmlPullParser.END_DOCUMENT) {

                if (eventType == XmlPullParser.START_TAG && xmlPullParser.getName().compareTo("player") == 0) {
                    Player p = pRepo.getPlayer(xmlPullParser.getAttributeValue(null, "id"));
                    if (p != null) {
                        p.setStatus(xmlPullParser.getAttributeValue(null, "status"));

                        if (xmlPullParser.getAttributeValue(null, "salary") != null) {
                            p.setSalary(xmlPullParser.getAttributeValue(null, "salary"));
                        } else {
                            p.setSalary(null);
                        }

                        players.add(p);
                    }
                }

                eventType = xmlPullParser.next();
            }

            return players;
        } catch (Exception e) {
            throw e;
        }
    }

    /**
     * Walks the league rosters the same way as getInjuredReserve but keeps players whose status is
     * TAXI_SQUAD, grouping them by franchise and leaving out franchises with none.
     */
    @SneakyThrows
    public List<Franchise> getTaxiSquad(Context context, League league) {

        try {
            List<Franchise> tSquad = new ArrayList<>();
            Franchise franchise = null;
            PlayerRepository pRepo = new PlayerRepository(context);

            String url = String.format(String.format("%s?TYPE=rosters&L=%s", super.getExportBaseUrl(league), league.getId()));

            XmlPullParser xmlPullParser = super.makeApiCallXml(league, url);

            int eventType = xmlPullParser.getEventType();
            while (eventType != XmlPullParser.END_DOCUMENT) {

                if (eventType == XmlPullParser.START_TAG) {
                    if (xmlPullParser.getName().compareTo("franchise") == 0) {
                        franchise = new Franchise();
                        franchise.setPlayers(new ArrayList<Player>());
                        franchise.setId(xmlPullParser.getAttributeValue(null, "id"));

                        for (Franchise f : league.getFranchises()) {
                            if (f.getId().equals(franchise.getId())) {
                                franchise.setName(f.getName());
                                break;
                            }
                        }
                    } else if (xmlPullParser.getName().compareTo("player") == 0) {
                        Player player = pRepo.getPlayer(xmlPullParser.getAttributeValue(null, "id"));
                        if (player != null) {
                            player.setStatus(xmlPullParser.getAttributeValue(null, "status"));

                            if (xmlPullParser.getAttributeValue(null, "salary") != null) {
                                player.setSalary(xmlPullParser.getAttributeValue(null, "salary"));
                            } else {
                                player.setSalary(null);
                            }

                            if (player.getStatus().equals("TAXI_SQUAD")) {
                                franchise.getPlayers().add(player);
                            }
                        }
                    }
                } else if (eventType == XmlPullParser.END_TAG) {
                    if (xmlPullParser.getName().compareTo("franchise") == 0) {
                        if ((franchise.getPlayers() != null) && (franchise.getPlayers().size() > 0)) {
                            tSquad.add(franchise);
                        }
                    }
                }
                eventType = xmlPullParser.next();
            }

            return tSquad;
        } catch (Exception e) {
            throw e;
        }
    }

}
