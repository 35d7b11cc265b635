/*
 * Wraps the fantasy league server's export and import endpoints for one League, turning XML
 * replies into model objects and action replies into short messages for the user. Read methods
 * fetch XML through BaseService helpers or a direct connection, walk it with a pull parser or a
 * DOM tree, and resolve player ids to full Player records through a PlayerRepository built from
 * the caller's Context. Write methods send one request carrying the franchise auth token as the
 * MFL_USER_ID cookie and read the whole body. They raise UnauthorizedException when Helper says a
 * new login is needed, and otherwise return a success sentence or the server's cleaned error text.
 * Most methods need a League already holding its server id, league id, franchise id, token,
 * franchises and divisions, the lists getLeagueInformation fills. getTransactions reuses
 * parsePlayerList, and getInjuryReports reuses getMyRoster to limit reports to the user's own
 * players.
 */
package com.cydarix.mfl.services;

import android.content.Context;
import android.text.Html;
import android.util.Log;

import com.cydarix.mfl.data.PlayerRepository;
import com.cydarix.mfl.models.Answer;
import com.cydarix.mfl.models.BlindBid;
import com.cydarix.mfl.models.Division;
import com.cydarix.mfl.models.DraftPick;
import com.cydarix.mfl.models.Franchise;
import com.cydarix.mfl.models.InjuryReport;
import com.cydarix.mfl.models.League;
import com.cydarix.mfl.models.LeagueChatItem;
import com.cydarix.mfl.models.LeagueHistory;
import com.cydarix.mfl.models.Matchup;
import com.cydarix.mfl.models.MessagePost;
import com.cydarix.mfl.models.MessageThread;
import com.cydarix.mfl.models.OwnerActivity;
import com.cydarix.mfl.models.PendingTrade;
import com.cydarix.mfl.models.Player;
import com.cydarix.mfl.models.Poll;
import com.cydarix.mfl.models.Position;
import com.cydarix.mfl.models.Team;
import com.cydarix.mfl.models.Transaction;
import com.cydarix.mfl.utilities.Constants;
import com.cydarix.mfl.utilities.Helper;
import com.cydarix.mfl.utilities.MessagePostComparator;
import com.cydarix.mfl.utilities.UnauthorizedException;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.concurrent.TimeUnit;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

/**
 * Declares no fields of its own; each method builds its own URL, parser and PlayerRepository, so
 * nothing is carried between calls and any method can be called alone once the League it receives
 * is populated.
 */
public class LeagueService extends BaseService {

    /**
     * Asks the server to move the player off injured reserve. It returns a success sentence naming
     * the player when the reply holds an OK status, the server's error text when the reply
     * mentions an error, the raw reply when it has neither, and an empty string when the request
     * fails before a reply is read. Only UnauthorizedException escapes; every other exception is
     * printed and swallowed.
     */
    public String activateFromInjuredReserve(League league, Player player) throws UnauthorizedException{
        String responseText = "";
        try {
            // The host is built from the league's base server id, and the league id and player id
            // go into the query unencoded, so they must already be URL-safe.
            URL url = new URL("https://www" + league.getMflBaseServerId() + ".myfantasyleague.com/2020/import?TYPE=ir&L=" + league.getId() + "&ACTIVATE=" + player.getId());
            URLConnection urlConnection = url.openConnection();
            urlConnection.setAllowUserInteraction(false);
            urlConnection.setDoOutput(true);
            // The franchise auth token is sent as the MFL_USER_ID cookie, the same name
            // leagueDetailValidation reads from a login reply, so the action is made as that
            // franchise.
            urlConnection.addRequestProperty("Cookie", "MFL_USER_ID=" + league.getFranchiseAuthToken() + ";");

            // getInputStream sends the request and blocks until the reply arrives; the reader
            // decodes with the platform default charset.
            BufferedReader in = new BufferedReader(new InputStreamReader(urlConnection.getInputStream()));

            StringBuilder strBuff = new StringBuilder();
            String line;
            // Lines are appended without separators, so the body becomes one string; this keeps
            // the XML prolog and the opening error tag adjacent even when the server puts them on
            // separate lines, which the exact-match replacements below depend on.
            while ((line = in.readLine()) != null) {
                strBuff.append(line);
            }
            in.close();
            responseText = strBuff.toString();
            // Any occurrence of the case-sensitive substring 'error' anywhere in the body marks
            // the reply as a failure, and this test runs before the OK-status test.
            if (responseText.contains("error")) {
                // Helper decides from the text whether the login has lapsed; if so the caller gets
                // UnauthorizedException and can log in again instead of showing a message.
                if (Helper.isReauthorizationRequired(responseText)) {
                    throw new UnauthorizedException();
                } else {
                    // Strips the prolog with its opening error tag, then the closing tag, then
                    // turns escaped <br/> breaks into newlines. A body of the prolog,
                    // <error>Roster full&lt;br/&gt;Drop first</error> becomes 'Roster full', a
                    // newline, 'Drop first'. The prolog must match exactly, including the utf-8
                    // declaration and double quotes, or it stays in the message.
                    responseText = responseText.replace("<?xml version=\"1.0\" encoding=\"utf-8\"?><error>", "");
                    responseText = responseText.replace("</error>", "");
                    responseText = responseText.replace("&lt;br/&gt;", "\n");
                }
            } else if (responseText.contains("<status>OK</status>")) { responseText = "You have activated '" + player.getName() + "' from injured reserve."; }
        }
        catch(UnauthorizedException e) { throw e; }
        catch (Exception ex) {
            // Network, URL and read failures end here; responseText is still '' at that point, so
            // callers get an empty string rather than an exception.
            ex.printStackTrace();
        }

        return responseText;
    }

    /**
     * Adds the player to the user's franchise through the fcfsWaiver import, with the same request
     * and reply handling as activateFromInjuredReserve: a success sentence on an OK status,
     * cleaned error text on an error reply, the raw body otherwise, an empty string on failure,
     * and UnauthorizedException when a new login is needed.
     */
    public String addPlayer(League league, Player player) throws UnauthorizedException{
        String responseText = "";
        try {
            // ADD carries the player id unencoded; dropPlayer uses this same import type with DROP
            // instead.
            URL url = new URL("https://www" + league.getMflBaseServerId() + ".myfantasyleague.com/2020/import?TYPE=fcfsWaiver&L=" + league.getId() + "&ADD=" + player.getId());
            URLConnection urlConnection = url.openConnection();
            urlConnection.setAllowUserInteraction(false);
            urlConnection.setDoOutput(true);
            urlConnection.addRequestProperty("Cookie", "MFL_USER_ID=" + league.getFranchiseAuthToken() + ";");

            BufferedReader in = new BufferedReader(new InputStreamReader(urlConnection.getInputStream()));

            StringBuilder strBuff = new StringBuilder();
            String line;
            while ((line = in.readLine()) != null) {
                strBuff.append(line);
            }
            in.close();
            responseText = strBuff.toString();
            if (responseText.contains("error")) {
                if (Helper.isReauthorizationRequired(responseText)) {
                    throw new UnauthorizedException();
                } else {
                    responseText = responseText.replace("<?xml version=\"1.0\" encoding=\"utf-8\"?><error>", "");
                    responseText = responseText.replace("</error>", "");
                    responseText = responseText.replace("&lt;br/&gt;", "\n");
                }
            } else if (responseText.contains("<status>OK</status>")) { responseText = "You have added '" + player.getName() + "'."; }
        }
        catch(UnauthorizedException e) { throw e; }
        catch (Exception ex) {
            ex.printStackTrace();
        }

        return responseText;
    }

    /**
     * Puts the player on the user's watch list through the myWatchList import; reply handling
     * matches activateFromInjuredReserve, and removeFromWatchList undoes it with REMOVE.
     */
    public String addToWatchList(League league, Player player) throws UnauthorizedException {
        String responseText = "";
        try {
            // The player id goes unencoded into ADD on the myWatchList import.
            URL url = new URL("https://www" + league.getMflBaseServerId() + ".myfantasyleague.com/2020/import?TYPE=myWatchList&L=" + league.getId() + "&ADD=" + player.getId());
            URLConnection urlConnection = url.openConnection();
            urlConnection.setAllowUserInteraction(false);
            urlConnection.setDoOutput(true);
            urlConnection.addRequestProperty("Cookie", "MFL_USER_ID=" + league.getFranchiseAuthToken() + ";");

            BufferedReader in = new BufferedReader(new InputStreamReader(urlConnection.getInputStream()));

            StringBuilder strBuff = new StringBuilder();
            String line;
            while ((line = in.readLine()) != null) {
                strBuff.append(line);
            }
            in.close();
            responseText = strBuff.toString();
            if (responseText.contains("error")) {
                if (Helper.isReauthorizationRequired(responseText)) {
                    throw new UnauthorizedException();
                } else {
                    responseText = responseText.replace("<?xml version=\"1.0\" encoding=\"utf-8\"?><error>", "");
                    responseText = responseText.replace("</error>", "");
                    responseText = responseText.replace("&lt;br/&gt;", "\n");
                }
            } else if (responseText.contains("<status>OK</status>")) { responseText = "You have added '" + player.getName() + "' to your watch list."; }
        }
        catch(UnauthorizedException e) { throw e; }
        catch (Exception ex) {
            ex.printStackTrace();
        }

        return responseText;
    }

    /**
     * Turns a comma-separated id list from a transaction attribute into display Players. DP, FP
     * and BB tokens become name-only placeholders with no position or team, and any other token is
     * looked up in the repository. Ids the repository cannot resolve come back null and are left
     * out, so the result can be shorter than the token count. Null or empty input gives an empty
     * list; any exception, such as a malformed pick token, is wrapped in RuntimeException and
     * surfaces from getTransactions.
     */
    public final List<Player> parsePlayerList(Context context, League league, String playerList) {
        try {
            List<Player> players = new ArrayList<>();
            // A new repository is made per call, and every token that is not a pick or bid costs
            // one lookup.
            PlayerRepository playerRepository = new PlayerRepository(context);

            if (playerList != null && !playerList.equals("")) {
                // String.split drops trailing empty strings, so a list ending in a comma such as
                // 'DP_00_5,' yields one token; an empty token between two commas would be passed
                // to getPlayer as ''.
                for (String playerId : playerList.split("\\,")) {
                    Player player = new Player();

                    // Draft Pick example: DP_4_11
                    if (playerId.startsWith("DP")) {
                        // DP_4_11 splits into 'DP', '4' and '11'; both numbers are shown one
                        // higher, so round 4 + 1 = 5 and pick 11 + 1 = 12, giving 'Year <BaseYear>
                        // Draft Pick 5.12'. The year always comes from Constants.BaseYear because
                        // the token holds none.
                        String[] tokens = playerId.split("\\_");
                        String year = Constants.BaseYear;


                        player.setName(String.format("Year %s Draft Pick %s", year, Integer.parseInt(tokens[1]) + 1) + ".");
                        // Picks are zero-padded to two digits: token '3' is at most 8, so '0' and
                        // 3 + 1 = 4 are appended, giving '5.04', while token '11' gives '5.12'.
                        // Token '9' is above 8 and gives '10' with no padding.
                        if (Integer.parseInt(tokens[2]) <= 8) {
                            player.setName(player.getName() + "0" + (Integer.parseInt(tokens[2]) + 1));
                        } else {
                            player.setName(player.getName() + (Integer.parseInt(tokens[2]) + 1));
                        }
                        player.setPosition(null);
                        player.setTeam(null);
                    }
                    // Future Draft Pick example: FP_0014_2015_4
                    else if (playerId.startsWith("FP")) {
                        // A future pick splits into prefix, original franchise id, year and round;
                        // for the example above that is franchise 0014 and round 4.
                        String[] tokens = playerId.split("\\_");
                        String year = tokens[2];
                        String round = tokens[3];
                        String originalTeam = "";

                        // Parsing the round drops leading zeros, so '04' prints as 4, and a
                        // non-numeric round throws and fails the whole list. The example gives
                        // 'Year <year> Round 4 Draft Pick from ' before the franchise name is
                        // appended.
                        player.setName(String.format("Year %s Round %s", year, Integer.parseInt(round)) + " Draft Pick from ");
                        // The original owner is found by exact id match among the league's
                        // franchises; with no match the name ends in 'from ' with nothing after
                        // it.
                        for (Franchise franchise : league.getFranchises()) {
                            if (franchise.getId().equals(tokens[1])) {
                                originalTeam = franchise.getName();
                                break;
                            }
                        }
                        player.setName(player.getName() + originalTeam);
                        player.setPosition(null);
                        player.setTeam(null);
                    }
                    // Blind Bid example: BB_22
                    else if (playerId.startsWith("BB")) {
                        // BB_22 yields '$22'; the amount is shown exactly as written, without
                        // parsing.
                        String[] tokens = playerId.split("\\_");
                        String blindBidAmount = tokens[1];

                        player.setName(String.format("$%s", blindBidAmount));
                        player.setPosition(null);
                        player.setTeam(null);
                    } else {
                        // Any other token is treated as a player id; a null result is dropped by
                        // the check below.
                        player = playerRepository.getPlayer(playerId);
                    }

                    if (player != null) {
                        players.add(player);
                    }
                }
            }
            return players;
        }
        catch(Exception e) { throw new RuntimeException(e); }
    }


    /**
     * Starts a message-board thread and returns 'Thread created!' on an OK status, the cleaned
     * server error text on an error reply, or the raw body otherwise. Only MalformedURLException
     * and IOException are caught besides UnauthorizedException, so a runtime exception, such as
     * URLEncoder's NullPointerException for a null subject or post, reaches the caller.
     */
    public String createNewThread(League league, String subject, String post) throws UnauthorizedException {
        String responseText = "";
        try {
            // SUBJECT and BODY are URL-encoded as UTF-8 because user text can hold spaces,
            // ampersands and other characters that would otherwise break the query string.
            URL url = new URL("https://www" + league.getMflBaseServerId() + ".myfantasyleague.com/2020/import?TYPE=messageBoard&L=" + league.getId() + "&SUBJECT=" + URLEncoder.encode(subject, "UTF-8") + "&BODY=" + URLEncoder.encode(post, "UTF-8"));
            URLConnection urlConnection = url.openConnection();
            urlConnection.setAllowUserInteraction(false);
            urlConnection.setDoOutput(true);
            urlConnection.addRequestProperty("Cookie", "MFL_USER_ID=" + league.getFranchiseAuthToken() + ";");

            BufferedReader in = new BufferedReader(new InputStreamReader(urlConnection.getInputStream()));

            StringBuilder strBuff = new StringBuilder();
            String line;
            while ((line = in.readLine()) != null) {
                strBuff.append(line);
            }
            in.close();
            responseText = strBuff.toString();
            if (responseText.contains("error")) {
                if (Helper.isReauthorizationRequired(responseText)) {
                    throw new UnauthorizedException();
                } else {
                    responseText = responseText.replace("<?xml version=\"1.0\" encoding=\"utf-8\"?><error>", "");
                    responseText = responseText.replace("</error>", "");
                    responseText = responseText.replace("&lt;br/&gt;", "\n");
                }
            } else if (responseText.contains("<status>OK</status>")) { responseText = "Thread created!"; }
        }
        catch(UnauthorizedException e) { throw e; }
        catch (MalformedURLException e) {
            // Both caught failure types print their trace and leave responseText as '', which is
            // what the caller receives.
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return responseText;
    }

    /**
     * Adds a post to an existing thread; reply handling matches createNewThread, with 'Post
     * added!' on an OK status.
     */
    public String createReply(League league, String threadId, String post) throws UnauthorizedException {
        String responseText = "";
        try {
            // The thread id is sent unencoded, while the post body is URL-encoded as UTF-8.
            URL url = new URL("https://www" + league.getMflBaseServerId() + ".myfantasyleague.com/2020/import?TYPE=messageBoard&L=" + league.getId() + "&THREAD=" + threadId + "&BODY=" + URLEncoder.encode(post, "UTF-8"));
            URLConnection urlConnection = url.openConnection();
            urlConnection.setAllowUserInteraction(false);
            urlConnection.setDoOutput(true);
            urlConnection.addRequestProperty("Cookie", "MFL_USER_ID=" + league.getFranchiseAuthToken() + ";");

            BufferedReader in = new BufferedReader(new InputStreamReader(urlConnection.getInputStream()));

            StringBuilder strBuff = new StringBuilder();
            String line;
            while ((line = in.readLine()) != null) {
                strBuff.append(line);
            }
            in.close();
            responseText = strBuff.toString();
            if (responseText.contains("error")) {
                if (Helper.isReauthorizationRequired(responseText)) {
                    throw new UnauthorizedException();
                } else {
                    responseText = responseText.replace("<?xml version=\"1.0\" encoding=\"utf-8\"?><error>", "");
                    responseText = responseText.replace("</error>", "");
                    responseText = responseText.replace("&lt;br/&gt;", "\n");
                }
            } else if (responseText.contains("<status>OK</status>")) { responseText = "Post added!"; }
        }
        catch(UnauthorizedException e) { throw e; }
        catch (MalformedURLException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return responseText;
    }

    /**
     * Moves the player onto injured reserve through the ir import; the mirror of
     * activateFromInjuredReserve, with identical reply handling.
     */
    public String deactivateToInjuredReserve(League league, Player player) throws UnauthorizedException{
        String responseText = "";
        try {
            // DEACTIVATE replaces ACTIVATE on the same ir import type that
            // activateFromInjuredReserve uses.
            URL url = new URL("https://www" + league.getMflBaseServerId() + ".myfantasyleague.com/2020/import?TYPE=ir&L=" + league.getId() + "&DEACTIVATE=" + player.getId());
            URLConnection urlConnection = url.openConnection();
            urlConnection.setAllowUserInteraction(false);
            urlConnection.setDoOutput(true);
            urlConnection.addRequestProperty("Cookie", "MFL_USER_ID=" + league.getFranchiseAuthToken() + ";");

            BufferedReader in = new BufferedReader(new InputStreamReader(urlConnection.getInputStream()));

            StringBuilder strBuff = new StringBuilder();
            String line;
            while ((line = in.readLine()) != null) {
                strBuff.append(line);
            }
            in.close();
            responseText = strBuff.toString();
            if (responseText.contains("error")) {
                if (Helper.isReauthorizationRequired(responseText)) {
                    throw new UnauthorizedException();
                } else {
                    responseText = responseText.replace("<?xml version=\"1.0\" encoding=\"utf-8\"?><error>", "");
                    responseText = responseText.replace("</error>", "");
                    responseText = responseText.replace("&lt;br/&gt;", "\n");
                }
            } else if (responseText.contains("<status>OK</status>")) { responseText = "You have deactivated '" + player.getName() + "' to injured reserve."; }
        }
        catch(UnauthorizedException e) { throw e; }
        catch (Exception ex) {
            ex.printStackTrace();
        }

        return responseText;
    }

    /**
     * Demotes the player to the taxi squad; promoteFromTaxiSquad sends the same import with
     * PROMOTE, and both handle replies as activateFromInjuredReserve does.
     */
    public String demoteToTaxiSquad(League league, Player player) throws UnauthorizedException{
        String responseText = "";
        try {
            // The taxi_squad import takes the player id unencoded in DEMOTE.
            URL url = new URL("https://www" + league.getMflBaseServerId() + ".myfantasyleague.com/2020/import?TYPE=taxi_squad&L=" + league.getId() + "&DEMOTE=" + player.getId());
            URLConnection urlConnection = url.openConnection();
            urlConnection.setAllowUserInteraction(false);
            urlConnection.setDoOutput(true);
            urlConnection.addRequestProperty("Cookie", "MFL_USER_ID=" + league.getFranchiseAuthToken() + ";");

            BufferedReader in = new BufferedReader(new InputStreamReader(urlConnection.getInputStream()));

            StringBuilder strBuff = new StringBuilder();
            String line;
            while ((line = in.readLine()) != null) {
                strBuff.append(line);
            }
            in.close();
            responseText = strBuff.toString();
            if (responseText.contains("error")) {
                if (Helper.isReauthorizationRequired(responseText)) {
                    throw new UnauthorizedException();
                } else {
                    responseText = responseText.replace("<?xml version=\"1.0\" encoding=\"utf-8\"?><error>", "");
                    responseText = responseText.replace("</error>", "");
                    responseText = responseText.replace("&lt;br/&gt;", "\n");
                }
            } else if (responseText.contains("<status>OK</status>")) { responseText = "You have demoted '" + player.getName() + "' to your taxi squad."; }
        }
        catch(UnauthorizedException e) { throw e; }
        catch (Exception ex) {
            ex.printStackTrace();
        }

        return responseText;
    }

    /**
     * Releases the player through the same fcfsWaiver import that addPlayer uses; reply handling
     * matches activateFromInjuredReserve.
     */
    public String dropPlayer(League league, Player player) throws UnauthorizedException{
        String responseText = "";
        try {
            // DROP replaces ADD; the rest of the request is identical to addPlayer.
            URL url = new URL("https://www" + league.getMflBaseServerId() + ".myfantasyleague.com/2020/import?TYPE=fcfsWaiver&L=" + league.getId() + "&DROP=" + player.getId());
            URLConnection urlConnection = url.openConnection();
            urlConnection.setAllowUserInteraction(false);
            urlConnection.setDoOutput(true);
            urlConnection.addRequestProperty("Cookie", "MFL_USER_ID=" + league.getFranchiseAuthToken() + ";");

            BufferedReader in = new BufferedReader(new InputStreamReader(urlConnection.getInputStream()));

            StringBuilder strBuff = new StringBuilder();
            String line;
            while ((line = in.readLine()) != null) {
                strBuff.append(line);
            }
            in.close();
            responseText = strBuff.toString();
            if (responseText.contains("error")) {
                if (Helper.isReauthorizationRequired(responseText)) {
                    throw new UnauthorizedException();
                } else {
                    responseText = responseText.replace("<?xml version=\"1.0\" encoding=\"utf-8\"?><error>", "");
                    responseText = responseText.replace("</error>", "");
                    responseText = responseText.replace("&lt;br/&gt;", "\n");
                }
            } else if (responseText.contains("<status>OK</status>")) { responseText = "You have dropped '" + player.getName() + "'."; }
        }
        catch(UnauthorizedException e) { throw e; }
        catch (Exception ex) {
            ex.printStackTrace();
        }

        return responseText;
    }

    /**
     * Builds injury reports for the given week, limited to the user's own players. It first loads
     * the roster through getMyRoster, which also requests projected scores, collects the roster
     * ids, then walks the injuries XML and keeps only entries whose id is among them. Each report
     * carries the timestamp of the enclosing injuries element. A roster that fails to load comes
     * back empty from getMyRoster and so yields no reports; other failures are rethrown as
     * RuntimeException.
     */
    public List<InjuryReport> getInjuryReports(Context context, League league, int week) {
        try {
            List<InjuryReport> injuryReports = new ArrayList<>();
            PlayerRepository playerRepository = new PlayerRepository(context);
            XmlPullParser parser = null;
            int eventType = 0;
            InjuryReport injuryReport = null;
            String lastUpdated = "";

            // The user's own franchise id is passed, and the roster can hold nulls for ids the
            // repository cannot resolve, hence the null check below.
            List<Player> roster = getMyRoster(context, league, league.getFranchiseId());
            List<String> playerIds = new ArrayList<>();
            for (Player rosterPlayer : roster) {
                if (rosterPlayer != null) { playerIds.add(rosterPlayer.getId()); }
            }

            // The injuries feed comes from the general API base URL with only the week in the
            // query; no league id is sent.
            parser = super.makeApiCallXml(league, String.format("%s?TYPE=injuries&W=%s", super.getApiBaseUrl(), week));
            eventType = parser.getEventType();
            while (eventType != XmlPullParser.END_DOCUMENT){
                String tag = null;
                switch (eventType){
                    case XmlPullParser.START_DOCUMENT: break;
                    case XmlPullParser.START_TAG:
                        tag = parser.getName();
                        if (tag.compareTo("injuries") == 0) {
                            // The timestamp is in seconds, so it is multiplied by 1000 for Date,
                            // formatted in the device's default time zone as 'MM/dd/yyyy h:mm a',
                            // and lower-cased so 'PM' reads 'pm'. A missing or empty attribute
                            // leaves lastUpdated empty, and a non-numeric one throws and fails the
                            // whole call.
                            lastUpdated = (!Helper.isNullOrEmpty(parser.getAttributeValue(null, "timestamp")) ? new SimpleDateFormat("MM/dd/yyyy h:mm a").format(new Date(Long.parseLong(parser.getAttributeValue(null, "timestamp")) * 1000)).toLowerCase() : "");
                        } else if (tag.compareTo("injury") == 0) {
                            String playerId = parser.getAttributeValue(null, "id");
                            // A report is made only for a non-empty id present in the roster list;
                            // contains scans the list, and the injury takes whatever lastUpdated
                            // was read before it.
                            if (!Helper.isNullOrEmpty(playerId) && playerIds.contains(playerId)) {
                                injuryReport = new InjuryReport();
                                injuryReport.setLastUpdated(lastUpdated);
                                injuryReport.setPlayer(playerRepository.getPlayer(playerId));
                                injuryReport.setStatus(parser.getAttributeValue(null, "status"));
                                injuryReport.setDetails(parser.getAttributeValue(null, "details"));
                                injuryReports.add(injuryReport);
                            }
                        }
                        break;
                    case XmlPullParser.END_TAG: break;
                }
                eventType = parser.next();
            }
            return injuryReports;
        }
        catch(Exception e) { throw new RuntimeException(e); }
    }

    /**
     * Reads the league chat and returns the messages the user may see: public ones with no
     * recipient, and private ones only when the user's franchise is sender or recipient. Any
     * failure returns null instead of a list, so callers must check for null.
     */
    public List<LeagueChatItem> getLeagueChat(League league) {
        List<LeagueChatItem> leagueChatItems = new ArrayList<>();
        try {
            // The chat is read from a file named after the league id under the dynamic base URL,
            // rather than through an export TYPE.
            XmlPullParser parser = super.makeApiCallXml(league, String.format("%s/%s_chat.xml", super.getDynamicBaseUrl(league), league.getId()));
            int eventType = parser.getEventType();
            while (eventType != XmlPullParser.END_DOCUMENT){
                String tag = null;
                switch (eventType){
                    case XmlPullParser.START_DOCUMENT: break;
                    case XmlPullParser.START_TAG:
                        tag = parser.getName();
                        if (tag.compareTo("message") == 0) {
                            LeagueChatItem leagueChatItem = new LeagueChatItem();
                            Franchise franchise = null;

                            // A recipient id resolves to its franchise name, or 'Unknown' when it
                            // is not in the league; with no 'to' attribute the item keeps no
                            // recipient, which marks it public below.
                            String to = parser.getAttributeValue(null, "to");
                            if (!Helper.isNullOrEmpty(to)) {
                                franchise = Helper.getFranchise(league, to);
                                if (franchise != null) { leagueChatItem.setTo(franchise.getName()); }
                                else { leagueChatItem.setTo("Unknown"); }
                            }
                            // Messages without a franchise_id are ignored entirely. The id '0000'
                            // is shown as 'Commissioner'; an id not in the league, or one whose
                            // franchise has an empty name, becomes 'NA'.
                            if (!Helper.isNullOrEmpty(parser.getAttributeValue(null, "franchise_id"))) {
                                if (parser.getAttributeValue(null, "franchise_id").equals("0000")) { leagueChatItem.setFranchise("Commissioner"); }
                                else {
                                    franchise = Helper.getFranchise(league, parser.getAttributeValue(null, "franchise_id"));
                                    if (franchise != null && !Helper.isNullOrEmpty(franchise.getName())) { leagueChatItem.setFranchise(franchise.getName()); }
                                    else { leagueChatItem.setFranchise("NA"); }
                                }
                                leagueChatItem.setId(parser.getAttributeValue(null, "id"));
                                leagueChatItem.setMessage(parser.getAttributeValue(null, "message"));
                                leagueChatItem.setDatePosted(parser.getAttributeValue(null, "posted"));
                                // An item with no recipient is always kept. Otherwise it is kept
                                // only when the user's franchise id is set and equals the raw 'to'
                                // id or the sender's franchise_id. With user franchise 0003, a
                                // message from 0005 to 0003 is kept and one from 0005 to 0007 is
                                // dropped.
                                if (Helper.isNullOrEmpty(leagueChatItem.getTo())) {
                                    leagueChatItems.add(leagueChatItem);
                                } else if (!Helper.isNullOrEmpty(leagueChatItem.getTo()) && !Helper.isNullOrEmpty(league.getFranchiseId()) && (league.getFranchiseId().equals(to) || league.getFranchiseId().equals(parser.getAttributeValue(null, "franchise_id")))) {
                                    leagueChatItems.add(leagueChatItem);
                                }
                            }
                        }
                        break;
                    case XmlPullParser.END_TAG: break;
                }
                eventType = parser.next();
            }
            return leagueChatItems;
        }
        catch(Exception e) {
            return null;
        }
    }

    /**
     * Downloads the league settings and returns a new League built from them; the argument only
     * forms the request, so values not in the reply, such as its franchise id or auth token, are
     * not copied across. isStartingSlots marks position elements inside starters, and isHistory
     * marks every league element after a history element as a past season. Errors are rethrown as
     * RuntimeException.
     */
    public League getLeagueInformation(League league){
        try {
            XmlPullParser parser = super.makeApiCallXml(league, String.format("%s?TYPE=league&L=%s", super.getExportBaseUrl(league), league.getId()));
            int eventType = parser.getEventType();
            boolean isHistory = false;
            boolean isStartingSlots = false;
            // The parameter is reset so that the root league element creates the result; if the
            // reply holds none of the elements handled here, null is returned.
            league = null;
            while (eventType != XmlPullParser.END_DOCUMENT){
                String tag = null;
                LeagueHistory leagueHistory = null;
                switch (eventType){
                    case XmlPullParser.START_DOCUMENT: break;
                    case XmlPullParser.START_TAG:
                        tag = parser.getName();
                        if (tag.compareTo("league") == 0) {
                            // Once a history element has opened, every league element is a
                            // past-season link, with year and url, appended to the main league's
                            // history. isHistory is never cleared, so the root league element must
                            // come before history.
                            if (isHistory) {
                                leagueHistory = new LeagueHistory();
                                leagueHistory.setYear(parser.getAttributeValue(null, "year"));
                                leagueHistory.setUrl(parser.getAttributeValue(null, "url"));
                                league.getHistory().add(leagueHistory);
                            } else {
                                // The root element's attributes are copied as unconverted strings,
                                // and empty lists are created for positions, divisions, franchises
                                // and history; the branches below add to these lists, so they need
                                // this element to have been seen first.
                                league = new League();
                                league.setId(parser.getAttributeValue(null, "id"));
                                league.setName(parser.getAttributeValue(null, "name"));
                                league.setRosterSize(parser.getAttributeValue(null, "rosterSize"));
                                league.setInjuredReserve(parser.getAttributeValue(null, "injuredReserve"));
                                league.setTaxiSquad(parser.getAttributeValue(null, "taxiSquad"));
                                league.setRostersPerPlayer(parser.getAttributeValue(null, "rostersPerPlayer"));
                                league.setPlayerLimitUnit(parser.getAttributeValue(null, "playerLimitUnit"));
                                league.setStartWeek(parser.getAttributeValue(null, "startWeek"));
                                league.setEndWeek(parser.getAttributeValue(null, "endWeek"));
                                league.setLastRegularSeasonWeek(parser.getAttributeValue(null, "lastRegularSeasonWeek"));
                                league.setPrecision(parser.getAttributeValue(null, "precision"));
                                league.setH2h(parser.getAttributeValue(null, "h2h"));
                                league.setCurrentWaiverType(parser.getAttributeValue(null, "currentWaiverType"));
                                league.setSurvivorPool(parser.getAttributeValue(null, "survivorPool"));
                                league.setLockout(parser.getAttributeValue(null, "lockout"));
                                league.setNflPoolStartWeek(parser.getAttributeValue(null, "nflPoolStartWeek"));
                                league.setStandingsSort(parser.getAttributeValue(null, "standingsSort"));
                                league.setSurvivorPoolStartWeek(parser.getAttributeValue(null, "survivorPoolStartWeek"));
                                league.setNflPoolType(parser.getAttributeValue(null, "nflPoolType"));
                                league.setSurvivorPoolEndWeek(parser.getAttributeValue(null, "survivorPoolEndWeek"));
                                league.setDraftLimitHours(parser.getAttributeValue(null, "draftLimitHours"));
                                league.setBaseURL(parser.getAttributeValue(null, "baseURL"));
                                league.setNflPoolEndWeek(parser.getAttributeValue(null, "nflPoolEndWeek"));
                                league.setLoadRosters(parser.getAttributeValue(null, "loadRosters"));
                                league.setPositions(new ArrayList<Position>());
                                league.setDivisions(new ArrayList<Division>());
                                league.setFranchises(new ArrayList<Franchise>());
                                league.setHistory(new ArrayList<LeagueHistory>());
                            }
                        }
                        else if (tag.compareTo("starters") == 0) {
                            // Only position elements between <starters> and </starters> count as
                            // starting slots; the flag is cleared at the end tag, so position
                            // elements elsewhere are ignored.
                            isStartingSlots = true;
                        }
                        else if (tag.compareTo("position") == 0 && isStartingSlots) {
                            Position position = new Position();
                            position.setName(parser.getAttributeValue(null, "name"));
                            position.setLimit(parser.getAttributeValue(null, "limit"));
                            league.getPositions().add(position);
                        }
                        else if (tag.compareTo("division") == 0) {
                            // Divisions keep id and name; getMflStandings later replaces each
                            // franchise's division id with the matching name from this list.
                            Division division = new Division();
                            division.setId(parser.getAttributeValue(null, "id"));
                            division.setName(parser.getAttributeValue(null, "name"));
                            league.getDivisions().add(division);
                        }
                        else if (tag.compareTo("franchise") == 0) {
                            // Every franchise element in the reply is collected, whatever its
                            // parent, with its division id as given; getMflStandings swaps that id
                            // for the division name.
                            Franchise franchise = new Franchise();
                            franchise.setDivision(parser.getAttributeValue(null, "division"));
                            franchise.setName(parser.getAttributeValue(null, "name"));
                            franchise.setWaiverSortOrder(parser.getAttributeValue(null, "waiverSortOrder"));
                            franchise.setIscommish(parser.getAttributeValue(null, "iscommish"));
                            franchise.setId(parser.getAttributeValue(null, "id"));
                            league.getFranchises().add(franchise);
                        }
                        else if (tag.compareTo("history") == 0) {
                            isHistory = true;
                        }
                        break;
                    case XmlPullParser.END_TAG:
                        // Clearing the flag here keeps position elements after the starters block
                        // out of the starting slots.
                        if (parser.getName().compareTo("starters") == 0) { isStartingSlots = false; }
                        break;
                }
                eventType = parser.next();
            }
            return league;
        }
        catch(Exception e) { throw new RuntimeException(e); }
    }

    /**
     * Returns the starting-slot names in the order getLeagueInformation read them; a null league
     * or position list gives an empty list rather than null.
     */
    public ArrayList<String> getLeaguePositions(League league) {
        ArrayList<String> leaguePositions = new ArrayList<>();
        if (league != null && league.getPositions() != null) {
            for (Position position : league.getPositions()) {
                leaguePositions.add(position.getName());
            }
        }
        return leaguePositions;
    }

    /**
     * Reads the NFL schedule file for the given week and returns one Matchup per matchup element,
     * each with kickoff, seconds remaining, and home and away teams with their ranks. The league
     * argument is not used in the request. Failures are not wrapped: the catch rethrows them,
     * hence the declared Exception.
     */
    public List<Matchup> getLiveNflScores(League league, String startingNflWeek) throws Exception{
        XmlPullParser parser  = null;
        try {
            int eventType = 0;
            List<Matchup> matchups = new ArrayList<>();
            // The week goes straight into the file name, and this request uses a fixed host rather
            // than the league's numbered server.
            String url = String.format("https://api.myfantasyleague.com/fflnetdynamic2020/nfl_sched_%s.xml", startingNflWeek);

            parser = super.makeApiCallXml(url);
            eventType = parser.getEventType();
            Matchup matchup = null;
            while (eventType != XmlPullParser.END_DOCUMENT) {
                String tag = null;
                switch (eventType) {
                    case XmlPullParser.START_DOCUMENT:
                        break;
                    case XmlPullParser.START_TAG:
                        tag = parser.getName();
                        if (tag.compareTo("matchup") == 0) {
                            matchup = new Matchup();
                            matchup.setWeek(startingNflWeek);
                            matchup.setKickoff(parser.getAttributeValue(null, "kickoff"));
                            matchup.setGameSecondsRemaining(parser.getAttributeValue(null, "gameSecondsRemaining"));
                        } else if (tag.compareTo("team") == 0) {
                            Team team = new Team();
                            team.setId(parser.getAttributeValue(null, "id"));
                            // isHome '0' or '1' sets the flag and any other value leaves Team's
                            // default; a missing isHome makes equals run on null and fails the
                            // call.
                            if (parser.getAttributeValue(null, "isHome").equals("0")) { team.setHome(false); } else if (parser.getAttributeValue(null, "isHome").equals("1")) { team.setHome(true); }
                            team.setScore(parser.getAttributeValue(null, "score"));
                            team.setRushDefenseRank(parser.getAttributeValue(null, "rushDefenseRank"));
                            team.setPassDefenseRank(parser.getAttributeValue(null, "passDefenseRank"));
                            team.setRushOffenseRank(parser.getAttributeValue(null, "rushOffenseRank"));
                            team.setPassOffenseRank(parser.getAttributeValue(null, "passOffenseRank"));
                            // Teams attach to the most recent matchup; a team before any matchup
                            // is parsed but dropped.
                            if (matchup != null) {
                                if (team.isHome()) {
                                    matchup.setHomeTeam(team);
                                } else {
                                    matchup.setAwayTeam(team);
                                }
                            }
                        }
                        break;
                    case XmlPullParser.END_TAG:
                        // The matchup is added at its end tag so both team children have been
                        // attached first.
                        if (parser.getName().compareTo("matchup") == 0) {
                            matchups.add(matchup);
                        }
                        break;
                }
                eventType = parser.next();
            }
            return matchups;
        }
        catch(Exception e) {
            throw e;
        }
    }

    /**
     * Fetches every post in one thread, resolves each poster's franchise name from the league,
     * converts postTime to a Date, and returns the posts ordered by MessagePostComparator. Any
     * failure, including a missing or non-numeric postTime, is rethrown as RuntimeException.
     */
    public List<MessagePost> getMessageBoardThreadPosts(League league, String threadId) {
        List<MessagePost> messagePosts = new ArrayList<>();
        try {
            XmlPullParser parser = super.makeApiCallXml(league, String.format("%s?TYPE=messageBoardThread&L=%s&THREAD=%s", super.getExportBaseUrl(league), league.getId(), threadId));
            int eventType = parser.getEventType();
            while (eventType != XmlPullParser.END_DOCUMENT){
                String tag = null;
                switch (eventType){
                    case XmlPullParser.START_DOCUMENT: break;
                    case XmlPullParser.START_TAG:
                        tag = parser.getName();
                        if (tag.compareTo("post") == 0) {
                            MessagePost messagePost = new MessagePost();
                            // A franchise id not in the league leaves the post's franchise name
                            // unset.
                            for (Franchise franchise : league.getFranchises()) {
                                if (franchise.getId().equals(parser.getAttributeValue(null, "franchise"))) {
                                    messagePost.setFranchise(franchise.getName());
                                    break;
                                }
                            }
                            messagePost.setBody(parser.getAttributeValue(null, "body"));
                            // postTime is in seconds, so multiplying by 1000 gives the
                            // milliseconds Date expects; the raw string is kept as well.
                            messagePost.setPostDate(new Date(Long.parseLong(parser.getAttributeValue(null, "postTime")) * 1000));
                            messagePost.setPostTime(parser.getAttributeValue(null, "postTime"));
                            messagePosts.add(messagePost);
                        }
                        break;
                    case XmlPullParser.END_TAG: break;
                }
                eventType = parser.next();
            }
            // Sorting runs after all posts are parsed, so the returned order does not depend on
            // the server's order.
            Collections.sort(messagePosts, new MessagePostComparator());
            return messagePosts;
        }
        catch(Exception e) { throw new RuntimeException(e); }
    }

    /**
     * Lists the message-board threads with id, subject, the starting franchise's name and last
     * post time, in the order of the reply. Any failure is rethrown as RuntimeException.
     */
    public List<MessageThread> getMessageBoardThreads(League league) {
        List<MessageThread> messageThreads = new ArrayList<>();

        try {
            // COUNT=100 is always sent; the caller cannot choose how many threads to request.
            XmlPullParser parser = super.makeApiCallXml(league, String.format("%s?TYPE=messageBoard&L=%s&COUNT=100", super.getExportBaseUrl(league), league.getId()));
            int eventType = parser.getEventType();
            while (eventType != XmlPullParser.END_DOCUMENT){
                String tag = null;
                switch (eventType){
                    case XmlPullParser.START_DOCUMENT: break;
                    case XmlPullParser.START_TAG:
                        tag = parser.getName();
                        if (tag.compareTo("thread") == 0) {
                            MessageThread messageThread = new MessageThread();
                            messageThread.setId(parser.getAttributeValue(null, "id"));
                            messageThread.setSubject(parser.getAttributeValue(null, "subject"));
                            // franchise_id '0000' is shown as 'Commissioner'; a missing attribute
                            // or an id not in the league leaves the franchise name unset.
                            String franchiseId = parser.getAttributeValue(null, "franchise_id");
                            if (franchiseId != null) {
                                if (!franchiseId.equals("0000")) {
                                    for (Franchise franchise : league.getFranchises()
                                    ) {
                                        if (franchiseId.equals(franchise.getId())) {
                                            messageThread.setFranchise(franchise.getName());
                                            break;
                                        }
                                    }
                                } else {
                                    messageThread.setFranchise("Commissioner");
                                }
                            }
                            messageThread.setLastPost(parser.getAttributeValue(null, "lastPostTime"));
                            messageThreads.add(messageThread);
                        }
                        break;
                    case XmlPullParser.END_TAG: break;
                }
                eventType = parser.next();
            }
            return messageThreads;
        }
        catch(Exception e) { throw new RuntimeException(e); }
    }


    /**
     * Reads the live scoring reply for a week and returns every franchise element in it, flat
     * rather than grouped into matchups, each with score, seconds remaining, players yet to play
     * and currently playing, and its scored players. Player names, teams and positions come from
     * the repository when it knows the id. Any failure, including a missing required attribute, is
     * rethrown as RuntimeException.
     */
    public List<Franchise> getMflFranchises(Context context, League league, int week) {
        try {
            List<Franchise> franchises = new ArrayList<>();
            NodeList nodeList = null;
            PlayerRepository playerRepository = new PlayerRepository(context);

            Element element = super.makeApiCallDom(league, String.format("%s?TYPE=liveScoring&L=%s&W=%s", super.getExportBaseUrl(league), league.getId(), week)).getDocumentElement();
            // getElementsByTagName searches the whole tree, so franchise elements from every
            // matchup are collected in document order.
            nodeList = element.getElementsByTagName("franchise");
            for (int i = 0; i < nodeList.getLength(); i++) {
                Franchise franchise = new Franchise();

                Node node = nodeList.item(i);
                NamedNodeMap attr = node.getAttributes();

                franchise.setId(attr.getNamedItem("id").getNodeValue());

                // A franchise with no isHome attribute is marked away; a value other than '0' or
                // '1' leaves the Franchise default.
                if (attr.getNamedItem("isHome") != null) {
                    if(attr.getNamedItem("isHome").getNodeValue().equals("0")) { franchise.setHome(false); }
                    else if(attr.getNamedItem("isHome").getNodeValue().equals("1")) { franchise.setHome(true); }
                } else {
                    franchise.setHome(false);
                }

                // score, gameSecondsRemaining, playersYetToPlay and playersCurrentlyPlaying must
                // all be present; getNamedItem returns null for a missing one and getNodeValue
                // then throws.
                franchise.setScore(attr.getNamedItem("score").getNodeValue());
                franchise.setGameSecondsRemaining(attr.getNamedItem("gameSecondsRemaining").getNodeValue());
                franchise.setPlayersYetToPlay(attr.getNamedItem("playersYetToPlay").getNodeValue());
                franchise.setPlayersCurrentlyPlaying(attr.getNamedItem("playersCurrentlyPlaying").getNodeValue());

                NodeList childNode = node.getChildNodes();
                // Only direct children named players are read, and within them only direct player
                // children; the name checks skip the text nodes between elements.
                for (int j = 0; j < childNode.getLength(); j++) {
                    Node innerNode = childNode.item(j);

                    if (innerNode.getNodeName().equalsIgnoreCase("players")) {
                        // Player Node: <player id="11119" score="17.7" gameSecondsRemaining=""/>
                        NodeList playerNodes = innerNode.getChildNodes();
                        for (int k = 0; k < playerNodes.getLength(); k++) {
                            Node playerNode = playerNodes.item(k);
                            if (playerNode.getNodeName().equalsIgnoreCase("player")) {
                                Player player = new Player();
                                NamedNodeMap playerAttr = playerNode.getAttributes();
                                player.setId(playerAttr.getNamedItem("id").getNodeValue());
                                player.setScore(playerAttr.getNamedItem("score").getNodeValue());
                                player.setGameSecondsRemaining(playerAttr.getNamedItem("gameSecondsRemaining").getNodeValue());

                                // The live reply gives only id, score and seconds remaining, so
                                // the repository supplies name, team and position; an unknown id
                                // leaves those unset but the player is still added.
                                Player playerDetail = playerRepository.getPlayer(player.getId());
                                if (playerDetail != null) {
                                    player.setName(playerDetail.getName());
                                    player.setTeam(playerDetail.getTeam());
                                    player.setPosition(playerDetail.getPosition());
                                }

                                franchise.getPlayers().add(player);
                            }
                        }
                    }
                }
                franchises.add(franchise);
            }
            return franchises;
        }
        catch(Exception e) { throw new RuntimeException(e); }
    }

    /**
     * Builds one Matchup per matchup element of the week's live scoring, tagged with week, league
     * id and league name, with each franchise placed as home or away along with its players. It
     * returns null both when there are no matchups and when anything fails, so null does not tell
     * the two apart.
     */
    public List<Matchup> getMflLiveScores(Context context, League league, int week) {
        try {
            List<Matchup> matchups = new ArrayList<Matchup>();
            // The request goes straight to the league's numbered server without the MFL_USER_ID
            // cookie, and the reply is parsed with DOM here rather than through makeApiCallDom.
            URL u = new URL("https://www" + league.getMflBaseServerId() + ".myfantasyleague.com/2020/export?TYPE=liveScoring&L=" + league.getId() + "&W=" + week);
            PlayerRepository playerRepository = new PlayerRepository(context);

            DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
            DocumentBuilder db = dbf.newDocumentBuilder();
            Document document = db.parse(u.openConnection().getInputStream());
            NodeList nodeList = document.getDocumentElement().getElementsByTagName("matchup");

            // An empty reply returns null rather than an empty list.
            if (nodeList == null || nodeList.getLength() == 0) { return null; }

            for (int i = 0; i < nodeList.getLength(); i++) {
                Matchup matchup = new Matchup();
                matchup.setWeek(String.valueOf(week));
                matchup.setLeagueId(league.getId());
                matchup.setLeagueName(league.getName());

                // Only the direct children of each matchup are examined, and only those named
                // franchise are used.
                NodeList childNode = nodeList.item(i).getChildNodes();
                for (int j = 0; j < childNode.getLength(); j++) {
                    Node innerNode = childNode.item(j);
                    if (innerNode.getNodeName().equalsIgnoreCase("franchise")) {
                        // Matchup Node: <franchise id="0004" gameSecondsRemaining="" isHome="1" score="75" playersCurrentlyPlaying="" playersYetToPlay=""/>
                        NamedNodeMap attr = innerNode.getAttributes();
                        Franchise franchise = new Franchise();
                        franchise.setId(attr.getNamedItem("id").getNodeValue());

                        // Franchises without an isHome attribute are skipped
                        if (attr.getNamedItem("isHome") != null) {
                            if(attr.getNamedItem("isHome").getNodeValue().equals("0")) { franchise.setHome(false); }
                            else if(attr.getNamedItem("isHome").getNodeValue().equals("1")) { franchise.setHome(true); }
                            franchise.setScore(attr.getNamedItem("score").getNodeValue());
                            franchise.setGameSecondsRemaining(attr.getNamedItem("gameSecondsRemaining").getNodeValue());
                            franchise.setPlayersYetToPlay(attr.getNamedItem("playersYetToPlay").getNodeValue());
                            franchise.setPlayersCurrentlyPlaying(attr.getNamedItem("playersCurrentlyPlaying").getNodeValue());
                            // Placement follows isHome() after the flags above; a later franchise
                            // on the same side replaces an earlier one in the matchup.
                            if (franchise.isHome()) { matchup.setHomeFranchise(franchise); }
                            else { matchup.setAwayFranchise(franchise); }

                            NodeList childNode2 = innerNode.getChildNodes();
                            for (int k = 0; k < childNode2.getLength(); k++) {
                                Node innerNode2 = childNode2.item(k);
                                if (innerNode2.getNodeName().equalsIgnoreCase("players")) {
                                    // Player Node: <player id="11119" score="17.7" gameSecondsRemaining=""/>
                                    NodeList playerNodes = innerNode2.getChildNodes();
                                    for (int l = 0; l < playerNodes.getLength(); l++) {
                                        Node playerNode = playerNodes.item(l);
                                        if (playerNode.getNodeName().equalsIgnoreCase("player")) {
                                            Player player = new Player();
                                            NamedNodeMap playerAttr = playerNode.getAttributes();
                                            player.setId(playerAttr.getNamedItem("id").getNodeValue());
                                            player.setScore(playerAttr.getNamedItem("score").getNodeValue());
                                            player.setGameSecondsRemaining(playerAttr.getNamedItem("gameSecondsRemaining").getNodeValue());

                                            Player playerDetail = playerRepository.getPlayer(player.getId());
                                            if (playerDetail != null) {
                                                player.setName(playerDetail.getName());
                                                player.setTeam(playerDetail.getTeam());
                                                player.setPosition(playerDetail.getPosition());
                                            }
                                            franchise.getPlayers().add(player);
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
                // Every matchup is added, even one where no franchise had an isHome attribute and
                // so has neither side set.
                matchups.add(matchup);
            }
            return matchups;
        }
        catch(Exception e) {
            return null;
        }
    }

    /**
     * Reads the standings reply and writes each franchise's record into the Franchise objects
     * obtained from league.getFranchises(), not into new ones, returning them in the reply's
     * order. Each franchise's division id is also replaced by the division name. Errors, including
     * an empty stat element, are rethrown as RuntimeException.
     */
    public List<Franchise> getMflStandings(League league) {
        try {
            List<Franchise> franchises = league.getFranchises();
            List<Franchise> returnFranchises = new ArrayList<>();
            NodeList nodeList = null;
            Element element = super.makeApiCallDom(league, String.format("%s?TYPE=standings&L=%s", super.getExportBaseUrl(league), league.getId())).getDocumentElement();
            nodeList = element.getElementsByTagName("franchise");

            for (int i = 0; i < nodeList.getLength(); i++) {
                Franchise franchise = null;
                Node node = nodeList.item(i);
                NamedNodeMap attr = node.getAttributes();
                for (Franchise listFranchise : franchises) {
                    // Matching is by exact id; league entries that are null or have no id are
                    // skipped.
                    if (listFranchise != null && !Helper.isNullOrEmpty(listFranchise.getId()) && listFranchise.getId().equals(attr.getNamedItem("id").getNodeValue())) {
                        franchise = listFranchise;
                        break;
                    }
                }

                if (franchise != null) {
                    NodeList childNode = node.getChildNodes();
                    for (int j = 0; j < childNode.getLength(); j++) {
                        Node innerNode = childNode.item(j);

                        String type = innerNode.getNodeName();
                        // Each stat is the text of the element's first child; an empty element
                        // such as <pf/> has no child, item(0) returns null and the whole call
                        // fails. h2hw, h2hl and h2ht become wins, losses and draws, pf and pa the
                        // points values.
                        if (type.equalsIgnoreCase("h2hw")) { franchise.setWins(innerNode.getChildNodes().item(0).getNodeValue()); }
                        if (type.equalsIgnoreCase("h2hl")) { franchise.setLosses(innerNode.getChildNodes().item(0).getNodeValue()); }
                        if (type.equalsIgnoreCase("h2ht")) { franchise.setDraws(innerNode.getChildNodes().item(0).getNodeValue()); }
                        if (type.equalsIgnoreCase("pf")) { franchise.setPointsForced(innerNode.getChildNodes().item(0).getNodeValue()); }
                        if (type.equalsIgnoreCase("pa")) { franchise.setPointsAllowed(innerNode.getChildNodes().item(0).getNodeValue()); }
                        if (type.equalsIgnoreCase("streak_type")) { franchise.setStreakType(innerNode.getChildNodes().item(0).getNodeValue()); }
                        if (type.equalsIgnoreCase("streak_len")) { franchise.setStreakLength(innerNode.getChildNodes().item(0).getNodeValue()); }
                        if (type.equalsIgnoreCase("power_rank")) { franchise.setPowerRanking(innerNode.getChildNodes().item(0).getNodeValue()); }
                    }

                    // The division id is replaced by the division's name; on a later call the
                    // stored value is already a name and changes only if it equals some division
                    // id.
                    if (franchise.getDivision() != null) {
                        for (Division division : league.getDivisions()) {
                            if (division != null && !Helper.isNullOrEmpty(division.getId()) && franchise.getDivision().equals(division.getId())) {
                                franchise.setDivision(division.getName());
                                break;
                            }
                        }
                    }
                }
                // Added even when no league franchise matched, so the list has one entry per
                // standings franchise and may hold nulls.
                returnFranchises.add(franchise);
            }
            return returnFranchises;
        }
        catch(Exception e) { throw new RuntimeException(e); }
    }

    /**
     * Returns the franchise's players whose status is ROSTER, resolved through the repository,
     * then tries to fill each one's projected score for Constants.CurrentNflWeek. The two steps
     * fail separately: an error in the roster step is swallowed and keeps what was collected, and
     * an error in the projection step is logged while the roster is still returned without
     * projections. Entries can be null when the repository does not know an id.
     */
    public List<Player> getMyRoster(Context context, League league, String franchiseId) {
        List<Player> roster = new ArrayList<>();
        PlayerRepository playerRepository = new PlayerRepository(context);

        try {
            NodeList nodeList = null;

            Element element = super.makeApiCallDom(league, String.format("%s?TYPE=rosters&L=%s&FRANCHISE=%s", super.getExportBaseUrl(league), league.getId(), franchiseId)).getDocumentElement();
            nodeList = element.getElementsByTagName("player");
            for (int i = 0; i < nodeList.getLength(); i++) {
                NamedNodeMap nodeMap = nodeList.item(i).getAttributes();
                // Players with any other status are skipped; a player element without a status
                // attribute throws and ends the roster step with the players collected so far.
                if(nodeMap.getNamedItem("status").getNodeValue().equalsIgnoreCase("ROSTER")) { roster.add(playerRepository.getPlayer(nodeMap.getNamedItem("id").getNodeValue())); }
            }
        }
        catch(Exception e) { }

        try {
            // Append player ids into 1 string.
            String playerIds = "";
            // Null players and empty ids are left out, and each id is followed by a comma, so ids
            // 123 and 456 give '123,456,'.
            for (Player player : roster) {
                if (player != null && !player.getId().equals("")) { playerIds += player.getId() + ","; }
            }
            // The trailing comma is cut, so '123,456,' becomes '123,456'. Any non-empty result is
            // at least two characters long, so the length check only skips the empty case, where
            // PLAYERS is sent blank.
            if (playerIds.length() > 1) { playerIds = playerIds.substring(0, playerIds.length() - 1); }

            // Projections are always for Constants.CurrentNflWeek, not a week the caller chooses.
            Element element = super.makeApiCallDom(league, String.format("%s?TYPE=projectedScores&L=%s&W=%s&PLAYERS=%s", super.getExportBaseUrl(league), league.getId(), Constants.CurrentNflWeek, playerIds)).getDocumentElement();
            NodeList playerScoreNodes = element.getElementsByTagName("playerScore");

            if (playerScoreNodes != null && playerScoreNodes.getLength() > 0) {
                for (int i = 0; i < playerScoreNodes.getLength(); i++) {
                    NamedNodeMap nodeMap = playerScoreNodes.item(i).getAttributes();
                    // Each score is matched to a roster player by a linear scan on id; scores for
                    // ids not on the roster are ignored.
                    for (Player player : roster) {
                        if (player != null && player.getId().equals(nodeMap.getNamedItem("id").getNodeValue())) {
                            player.setProjScore(nodeMap.getNamedItem("score").getNodeValue());
                            break;
                        }
                    }
                }
            }
        }
        catch(Exception e) { Log.e("FantasyFootball", "2nd: " + e.getMessage()); }
        return roster;
    }

    /**
     * Returns the user's watch list as repository Players in reply order, with null entries for
     * ids the repository does not know. Any failure prints its trace and returns the players
     * gathered so far, which may be an empty list.
     */
    public List<Player> getMyWatchList(Context context, League league) {
        DocumentBuilderFactory dbf = null;
        DocumentBuilder db = null;
        Document document = null;
        NodeList nodeList = null;
        List<Player> players = new ArrayList<>();
        PlayerRepository playerRepository = new PlayerRepository(context);

        try {
            // Sends the auth cookie like the write actions, and parses the reply with DOM here
            // rather than through makeApiCallDom.
            URL u = new URL("https://www" + league.getMflBaseServerId() + ".myfantasyleague.com/2020/export?TYPE=myWatchList&L=" + league.getId());
            URLConnection urlConnection = u.openConnection();
            urlConnection.setAllowUserInteraction(false);
            urlConnection.setDoOutput(true);
            urlConnection.addRequestProperty("Cookie", "MFL_USER_ID=" + league.getFranchiseAuthToken() + ";");

            dbf = DocumentBuilderFactory.newInstance();
            db = dbf.newDocumentBuilder();
            document = db.parse(urlConnection.getInputStream());
            nodeList = document.getDocumentElement().getElementsByTagName("player");

            for (int i = 0; i < nodeList.getLength(); i++) {
                // A player element without an id throws; the catch below then ends the list at
                // that point.
                players.add(playerRepository.getPlayer(nodeList.item(i).getAttributes().getNamedItem("id").getNodeValue()));
            }
        }
        catch(Exception e) { e.printStackTrace(); }

        return players;
    }

    /**
     * Reads the league's visitors file and returns the visits from the last ten minutes, each with
     * its franchise. Any failure, including a missing franchise_id on a recent visit, is rethrown
     * as RuntimeException.
     */
    public ArrayList<OwnerActivity> getOwnerActivity(League league) {
        try {
            ArrayList<OwnerActivity> ownerActivities = new ArrayList<>();
            // Like the chat, the visitors data is a file named after the league id under the
            // dynamic base URL.
            XmlPullParser parser = super.makeApiCallXml(league, String.format("%s/%s_visitors.xml", super.getDynamicBaseUrl(league), league.getId()));
            int eventType = parser.getEventType();

            while (eventType != XmlPullParser.END_DOCUMENT){
                String tag = null;
                switch (eventType){
                    case XmlPullParser.START_DOCUMENT: break;
                    case XmlPullParser.START_TAG:
                        tag = parser.getName();
                        if (tag.compareTo("visit") == 0) {
                            OwnerActivity ownerActivity = new OwnerActivity();
                            ownerActivity.setLastActivity(parser.getAttributeValue(null, "timestamp"));

                            if (!Helper.isNullOrEmpty(ownerActivity.getLastActivity())) {
                                // The timestamp is in seconds, hence the multiplication by 1000.
                                // TimeUnit truncates to whole minutes, so a visit 10 minutes 59
                                // seconds ago gives 10 and is kept, while one 11 minutes ago gives
                                // 11 and is dropped.
                                long currentTime = new Date(System.currentTimeMillis()).getTime();
                                long pageReloadTime = Long.parseLong(ownerActivity.getLastActivity()) * 1000;
                                long timeDifference = TimeUnit.MILLISECONDS.toMinutes((currentTime - pageReloadTime));

                                // Allow past 10 minutes
                                if (timeDifference <= 10) {
                                    // '0000' gets a placeholder franchise named 'Commissioner';
                                    // other ids go through Helper.getFranchise and its result is
                                    // stored unchecked.
                                    if (parser.getAttributeValue(null, "franchise_id").equals("0000")) {
                                        Franchise franchise = new Franchise();
                                        franchise.setName("Commissioner");
                                        ownerActivity.setFranchise(franchise);
                                    } else {
                                        ownerActivity.setFranchise(Helper.getFranchise(league, parser.getAttributeValue(null, "franchise_id")));
                                    }
                                    ownerActivities.add(ownerActivity);
                                }
                            }
                        }
                        break;
                    case XmlPullParser.END_TAG: break;
                }
                eventType = parser.next();
            }
            return ownerActivities;
        }
        catch(Exception e) { throw new RuntimeException(e); }
    }

    /**
     * Lists the pending trades of the user's franchise: raw id strings, expiry, comments, both
     * franchises, and each side's assets split into players, draft picks and a blind bid.
     * UnauthorizedException is rethrown; any other error prints its trace and returns the trades
     * parsed so far.
     */
    public List<PendingTrade> getPendingTrades(Context context, League league) throws UnauthorizedException{
        NodeList nodeList = null;
        List<PendingTrade> pendingTrades = new ArrayList<>();
        PlayerRepository playerRepository = new PlayerRepository(context);

        try {
            // The user's own franchise id is sent, so only that franchise's trades are requested.
            Element element = super.makeApiCallDom(league, String.format("%s?TYPE=pendingTrades&L=%s&FRANCHISE=%s", super.getExportBaseUrl(league), league.getId(), league.getFranchiseId())).getDocumentElement();
            nodeList = element.getElementsByTagName("pendingTrade");
            for (int i=0; i < nodeList.getLength(); i++){
                NamedNodeMap nodeMap = nodeList.item(i).getAttributes();

                PendingTrade pendingTrade = new PendingTrade();
                // Every attribute read here must exist; a missing one throws and stops parsing,
                // keeping the earlier trades.
                pendingTrade.setOfferedto(nodeMap.getNamedItem("offeredto").getNodeValue());
                pendingTrade.setWill_give_up(nodeMap.getNamedItem("will_give_up").getNodeValue());
                pendingTrade.setOfferingteam(nodeMap.getNamedItem("offeringteam").getNodeValue());
                pendingTrade.setWill_receive(nodeMap.getNamedItem("will_receive").getNodeValue());
                pendingTrade.setExpires(Helper.convertFromTimestamp(nodeMap.getNamedItem("expires").getNodeValue()));
                pendingTrade.setComments(nodeMap.getNamedItem("comments").getNodeValue());

                // Remove the trailing character from each list
                if(!Helper.isNullOrEmpty(pendingTrade.getWill_give_up())) { pendingTrade.setWill_give_up(pendingTrade.getWill_give_up().substring(0, pendingTrade.getWill_give_up().length() - 1)); }
                // Like the line above, this cuts the last character of the list, so '10102,10176,'
                // becomes '10102,10176', the form offerTrade and respondToTrade send; it assumes
                // each list ends in a comma.
                if(!Helper.isNullOrEmpty(pendingTrade.getWill_receive())) { pendingTrade.setWill_receive(pendingTrade.getWill_receive().substring(0, pendingTrade.getWill_receive().length() - 1)); }

                // Both sides are resolved by scanning all franchises; an id not in the league
                // leaves that side null, and DP picks below copy that value.
                for (Franchise franchise: league.getFranchises()) {
                    if (franchise.getId().equals(nodeMap.getNamedItem("offeringteam").getNodeValue())) { pendingTrade.setOfferingFranchise(franchise); }
                    if (franchise.getId().equals(nodeMap.getNamedItem("offeredto").getNodeValue())) { pendingTrade.setReceivingFranchise(franchise); }
                }

                // Populate Offering Players and Picks
                String[] offeringPlayerIds = nodeList.item(i).getAttributes().getNamedItem("will_give_up").getNodeValue().split(",");
                // The raw attribute is split, not the trimmed field; String.split drops the
                // trailing empty string and empty tokens are skipped below, so the result is the
                // same.
                for (String playerId : offeringPlayerIds) {
                    Player player = null;

                    if (!Helper.isNullOrEmpty(playerId)) {
                        // Draft Pick example: DP_4_11
                        if (playerId.startsWith("DP")) {
                            // DP_4_11 gives round 4 + 1 = 5, the year from Constants.BaseYear, the
                            // pick text from Helper.formatDraftPick, and the offering franchise as
                            // owner.
                            String[] tokens = playerId.split("_");
                            DraftPick draftPick = new DraftPick();
                            draftPick.setFranchise(pendingTrade.getOfferingFranchise());
                            draftPick.setYear(Constants.BaseYear);
                            draftPick.setRound(String.valueOf(Integer.parseInt(tokens[1]) + 1));
                            draftPick.setPick(Helper.formatDraftPick(tokens[2]));
                            pendingTrade.getOfferingPicks().add(draftPick);
                        }
                        // Future Draft Pick example: FP_0014_2015_4
                        else if (playerId.startsWith("FP")) {
                            // FP tokens copy year and round as written, unlike parsePlayerList,
                            // which parses the round; the owner is the franchise named in the
                            // token and stays unset if it is not in the league.
                            String[] tokens = playerId.split("_");
                            DraftPick draftPick = new DraftPick();
                            draftPick.setYear(tokens[2]);
                            draftPick.setRound(tokens[3]);
                            for (Franchise franchise : league.getFranchises()) {
                                if (franchise.getId().equals(tokens[1])) {
                                    draftPick.setFranchise(franchise);
                                    break;
                                }
                            }
                            pendingTrade.getOfferingPicks().add(draftPick);
                        }
                        // Blind Bid example: BB_22
                        else if (playerId.startsWith("BB")) {
                            // Each side keeps one blind bid, so a later BB token replaces an
                            // earlier one; BB_22 becomes '$22'.
                            String[] tokens = playerId.split("\\_");
                            BlindBid blindBid = new BlindBid();
                            blindBid.setValue(String.format("$%s", tokens[1]));
                            pendingTrade.setOfferingBlindBid(blindBid);
                        } else {
                            // An id the repository does not know adds null to the offering
                            // players.
                            player = playerRepository.getPlayer(playerId);
                            pendingTrade.getOfferingPlayers().add(player);
                        }
                    }
                }

                // Populate Receiving Players and Picks
                String[] receivingPlayerIds = nodeList.item(i).getAttributes().getNamedItem("will_receive").getNodeValue().split(",");
                // Mirrors the offering loop, except that DP picks are owned by the receiving
                // franchise.
                for (String playerId : receivingPlayerIds) {
                    Player player = null;

                    if (!Helper.isNullOrEmpty(playerId)) {
                        // Draft Pick example: DP_4_11
                        if (playerId.startsWith("DP")) {
                            String[] tokens = playerId.split("_");
                            DraftPick draftPick = new DraftPick();
                            draftPick.setFranchise(pendingTrade.getReceivingFranchise());
                            draftPick.setYear(Constants.BaseYear);
                            draftPick.setRound(String.valueOf(Integer.parseInt(tokens[1]) + 1));
                            draftPick.setPick(Helper.formatDraftPick(tokens[2]));
                            pendingTrade.getReceivingPicks().add(draftPick);
                        }
                        // Future Draft Pick example: "FP_0014_2015_4"
                        else if (playerId.startsWith("FP")) {
                            String[] tokens = playerId.split("_");
                            DraftPick draftPick = new DraftPick();
                            draftPick.setYear(tokens[2]);
                            draftPick.setRound(tokens[3]);
                            for (Franchise franchise : league.getFranchises()) {
                                if (franchise.getId().equals(tokens[1])) {
                                    draftPick.setFranchise(franchise);
                                    break;
                                }
                            }
                            pendingTrade.getReceivingPicks().add(draftPick);
                        }
                        // Blind Bid example: "BB_22"
                        else if (playerId.startsWith("BB")) {
                            String[] tokens = playerId.split("\\_");
                            BlindBid blindBid = new BlindBid();
                            blindBid.setValue(String.format("$%s", tokens[1]));
                            pendingTrade.setReceivingBlindBid(blindBid);
                        } else {
                            player = playerRepository.getPlayer(playerId);
                            pendingTrade.getReceivingPlayers().add(player);
                        }
                    }
                }
                pendingTrades.add(pendingTrade);
            }
        }
        catch(UnauthorizedException e) { throw e; }
        catch (Exception ex) { ex.printStackTrace(); }
        return pendingTrades;
    }

    /**
     * Reads the league's polls with the auth cookie and returns each poll with its answers. Answer
     * elements attach to the most recent poll, and a poll is added at its end tag once all its
     * answers are in. hasVoted and multiple_choice are true only for '1', and a missing one of
     * them throws. Every failure is rethrown wrapped in RuntimeException.
     */
    public List<Poll> getPolls(League league) throws UnauthorizedException{
        try {
            List<Poll> polls = new ArrayList<>();
            URL u = new URL("https://www" + league.getMflBaseServerId() + ".myfantasyleague.com/2020/export?TYPE=polls&L=" + league.getId());
            URLConnection urlConnection = u.openConnection();
            urlConnection.setAllowUserInteraction(false);
            urlConnection.setDoOutput(true);
            urlConnection.addRequestProperty("Cookie", "MFL_USER_ID=" + league.getFranchiseAuthToken() + ";");

            XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
            XmlPullParser parser = factory.newPullParser();
            InputStream stream = urlConnection.getInputStream();
            // A null encoding lets the pull parser detect the encoding from the stream and its XML
            // declaration.
            parser.setInput(stream, null);
            int eventType = parser.getEventType();
            Poll poll = null;
            while (eventType != XmlPullParser.END_DOCUMENT){
                String tag = null;
                switch (eventType){
                    case XmlPullParser.START_DOCUMENT: break;
                    case XmlPullParser.START_TAG:
                        tag = parser.getName();
                        if (tag.compareTo("poll") == 0) {
                            poll = new Poll();
                            poll.setId(parser.getAttributeValue(null, "id"));
                            poll.setExpires(Helper.convertFromTimestamp(parser.getAttributeValue(null, "expires")));
                            poll.setQuestion(parser.getAttributeValue(null, "question"));
                            poll.setHasVoted(parser.getAttributeValue(null, "hasVoted").equals("1"));
                            poll.setAuthor(Helper.getFranchise(league, parser.getAttributeValue(null, "author")));
                            poll.setMultipleChoice(parser.getAttributeValue(null, "multiple_choice").equals("1"));
                            poll.setAnswers(new ArrayList<Answer>());
                        }
                        else if (tag.compareTo("answer") == 0) {
                            Answer answer = new Answer();
                            answer.setId(parser.getAttributeValue(null, "id"));
                            answer.setText(parser.getAttributeValue(null, "text"));
                            answer.setVotes(parser.getAttributeValue(null, "votes"));
                            // An answer that appears before any poll has no poll to join and fails
                            // the call.
                            poll.getAnswers().add(answer);
                        }
                        break;
                    case XmlPullParser.END_TAG:
                        if (parser.getName().compareTo("poll") == 0) { polls.add(poll); }
                        break;
                }
                eventType = parser.next();
            }
            stream.close();
            return polls;
        }
        catch(Exception e) { throw new RuntimeException(e); }
    }

    /**
     * Builds an unsent PendingTrade listing what the two franchises hold in the league's assets
     * reply: rostered players, current-year picks and future picks. The offering franchise's items
     * go to the offering lists and the receiving franchise's to the receiving lists; other
     * franchises are ignored. Each pick keeps its raw token as its id. Any failure is rethrown as
     * RuntimeException.
     */
    public PendingTrade getTradeableAssests(Context context, League league, Franchise offeringFranchise, Franchise receivingFranchise) {
        NodeList nodeList = null;
        Document document = null;
        PlayerRepository playerRepository = new PlayerRepository(context);
        PendingTrade pendingTrade = new PendingTrade();
        pendingTrade.setOfferingFranchise(offeringFranchise);
        // The two ids are stored as offeringteam and offeredto, the fields offerTrade and
        // respondToTrade put into their requests.
        pendingTrade.setOfferingteam(offeringFranchise.getId());
        pendingTrade.setReceivingFranchise(receivingFranchise);
        pendingTrade.setOfferedto(receivingFranchise.getId());

        try {
            URL u = new URL("https://www" + league.getMflBaseServerId() + ".myfantasyleague.com/2020/export?TYPE=assets&L=" + league.getId());
            URLConnection urlConnection = u.openConnection();
            urlConnection.setAllowUserInteraction(false);
            urlConnection.setDoOutput(true);
            urlConnection.addRequestProperty("Cookie", "MFL_USER_ID=" + league.getFranchiseAuthToken() + ";");

            DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
            DocumentBuilder db = dbf.newDocumentBuilder();
            document = db.parse(urlConnection.getInputStream());
            nodeList = document.getDocumentElement().getElementsByTagName("franchise");

            for (int i = 0; i < nodeList.getLength(); i++) {
                Node franchiseNode = nodeList.item(i);
                String franchiseId = franchiseNode.getAttributes().getNamedItem("id").getNodeValue();
                // When both arguments are the same franchise, all its items go to the offering
                // side because the offering test below is checked first.
                if (offeringFranchise.getId().equals(franchiseId) || receivingFranchise.getId().equals(franchiseId)) {
                    for (int j = 0; j < franchiseNode.getChildNodes().getLength(); j++) {
                        Node childNode = franchiseNode.getChildNodes().item(j);
                        // The element-type checks skip the text nodes between tags before casting
                        // to Element.
                        if (childNode.getNodeType() == Node.ELEMENT_NODE && ((Element) childNode).getTagName().equals("players")) {
                            for (int x = 0; x < childNode.getChildNodes().getLength(); x++) {
                                Node playerNode = childNode.getChildNodes().item(x);
                                if (playerNode.getNodeType() == Node.ELEMENT_NODE && ((Element) playerNode).getTagName().equals("player")) {
                                    // Get Player Id
                                    String playerId = playerNode.getAttributes().getNamedItem("id").getNodeValue();
                                    // A player the repository does not know is added as null.
                                    Player player = playerRepository.getPlayer(playerId);
                                    if (offeringFranchise.getId().equals(franchiseId)) {
                                        pendingTrade.getOfferingPlayers().add(player);
                                    } else {
                                        pendingTrade.getReceivingPlayers().add(player);
                                    }
                                }
                            }
                        } else if (childNode.getNodeType() == Node.ELEMENT_NODE && ((Element) childNode).getTagName().equals("currentYearDraftPicks")) {
                            for (int x = 0; x < childNode.getChildNodes().getLength(); x++) {
                                Node playerNode = childNode.getChildNodes().item(x);
                                if (playerNode.getNodeType() == Node.ELEMENT_NODE && ((Element) playerNode).getTagName().equals("draftPick")) {
                                    // The pick attribute holds a DP token; DP_4_11 gives round 5,
                                    // the year from Constants.BaseYear and the pick text from
                                    // Helper.formatDraftPick.
                                    String playerId = playerNode.getAttributes().getNamedItem("pick").getNodeValue();

                                    // Draft Pick example: DP_4_11
                                    String[] tokens = playerId.split("_");
                                    DraftPick draftPick = new DraftPick();
                                    draftPick.setId(playerId);
                                    draftPick.setYear(Constants.BaseYear);
                                    draftPick.setRound(String.valueOf(Integer.parseInt(tokens[1]) + 1));
                                    draftPick.setPick(Helper.formatDraftPick(tokens[2]));
                                    if (offeringFranchise.getId().equals(franchiseId)) {
                                        draftPick.setFranchise(pendingTrade.getOfferingFranchise());
                                        pendingTrade.getOfferingPicks().add(draftPick);
                                    } else {
                                        draftPick.setFranchise(pendingTrade.getReceivingFranchise());
                                        pendingTrade.getReceivingPicks().add(draftPick);
                                    }
                                }
                            }
                        } else if (childNode.getNodeType() == Node.ELEMENT_NODE && ((Element) childNode).getTagName().equals("futureYearDraftPicks")) {
                            for (int x = 0; x < childNode.getChildNodes().getLength(); x++) {
                                Node playerNode = childNode.getChildNodes().item(x);
                                if (playerNode.getNodeType() == Node.ELEMENT_NODE && ((Element) playerNode).getTagName().equals("draftPick")) {
                                    // Future picks carry an FP token; year and round are copied as
                                    // written, and the owner set is the franchise named in the
                                    // token, not the franchise whose asset list holds it.
                                    String playerId = playerNode.getAttributes().getNamedItem("pick").getNodeValue();

                                    // Future Draft Pick example: "FP_0014_2015_4"
                                    String[] tokens = playerId.split("_");
                                    DraftPick draftPick = new DraftPick();
                                    draftPick.setId(playerId);
                                    draftPick.setYear(tokens[2]);
                                    draftPick.setRound(tokens[3]);
                                    for (Franchise franchise : league.getFranchises()) {
                                        if (franchise.getId().equals(tokens[1])) {
                                            draftPick.setFranchise(franchise);
                                            break;
                                        }
                                    }
                                    if (offeringFranchise.getId().equals(franchiseId)) {
                                        pendingTrade.getOfferingPicks().add(draftPick);
                                    } else {
                                        pendingTrade.getReceivingPicks().add(draftPick);
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        catch(Exception e) { throw new RuntimeException(e); }
        return pendingTrade;
    }

    /**
     * Only IR, WAIVER, TAXI and TRADE entries are kept, and only when their franchise (and a
     * trade's second franchise) is in the league; other types and franchises are skipped.
     */
    public List<Transaction> getTransactions(Context context, League league){
        try {
            List<Transaction> transactions = new ArrayList<>();
            XmlPullParser parser = super.makeApiCallXml(league, String.format("%s?TYPE=transactions&L=%s", super.getExportBaseUrl(league), league.getId()));
            int eventType = parser.getEventType();

            while (eventType != XmlPullParser.END_DOCUMENT){
                String tag = null;
                switch (eventType){
                    case XmlPullParser.START_DOCUMENT: break;
                    case XmlPullParser.START_TAG:
                        tag = parser.getName();
                        if (tag.compareTo("transaction") == 0) {
                            Transaction transaction = new Transaction();
                            String transactionType = parser.getAttributeValue(null, "type");
                            transaction.setType(transactionType);
                            // The franchise is looked up once; every kept type needs it to
                            // resolve, and TRADE also needs franchise2.
                            Franchise franchise = Helper.getFranchise(league, parser.getAttributeValue(null, "franchise"));

                            // The type is compared directly, so a transaction without a type
                            // attribute throws and fails the whole call.
                            if (transactionType.equals("IR")) {
                                if (franchise != null) {
                                    transaction.setFranchise(franchise.getName());
                                    // Each id list goes through parsePlayerList, so picks and
                                    // blind bids become name-only placeholders and unknown players
                                    // are left out; timestamps stay raw strings.
                                    transaction.setActivated(parsePlayerList(context, league, parser.getAttributeValue(null, "activated")));
                                    transaction.setDeactivated(parsePlayerList(context, league, parser.getAttributeValue(null, "deactivated")));
                                    transaction.setTimestamp(parser.getAttributeValue(null, "timestamp"));
                                    transactions.add(transaction);
                                }
                            } else if (transactionType.equals("WAIVER")) {
                                if (franchise != null) {
                                    transaction.setFranchise(franchise.getName());
                                    transaction.setAdded(parsePlayerList(context, league, parser.getAttributeValue(null, "added")));
                                    transaction.setDropped(parsePlayerList(context, league, parser.getAttributeValue(null, "dropped")));
                                    transaction.setTimestamp(parser.getAttributeValue(null, "timestamp"));
                                    transactions.add(transaction);
                                }
                            } else if (transactionType.equals("TAXI")) {
                                if (franchise != null) {
                                    transaction.setFranchise(franchise.getName());
                                    transaction.setDemoted(parsePlayerList(context, league, parser.getAttributeValue(null, "demoted")));
                                    transaction.setPromoted(parsePlayerList(context, league, parser.getAttributeValue(null, "promoted")));
                                    transaction.setTimestamp(parser.getAttributeValue(null, "timestamp"));
                                    transactions.add(transaction);
                                }
                            } else if (transactionType.equals("TRADE")) {
                                //<transaction type="TRADE" timestamp="1137981816" franchise="0005" franchise2="0018" comments="" franchise1_gave_up="DP_00_5," franchise2_gave_up="DP_00_4,"/>
                                //<transaction type="TRADE" timestamp="1438209911" franchise="0009" franchise2="0005" comments="" franchise1_gave_up="10102,FP_0005_2015_2" franchise2_gave_up="FP_0006_2015_2,10176"/>
                                Franchise franchise2 = Helper.getFranchise(league, parser.getAttributeValue(null, "franchise2"));
                                // Both sides must be league franchises; franchise1_gave_up belongs
                                // to franchise and franchise2_gave_up to franchise2.
                                if (franchise != null && franchise2 != null) {
                                    transaction.setFranchise(franchise.getName());
                                    transaction.setFranchise2(franchise2.getName());
                                    transaction.setFranchise1GaveUp(parsePlayerList(context, league, parser.getAttributeValue(null, "franchise1_gave_up")));
                                    transaction.setFranchise2GaveUp(parsePlayerList(context, league, parser.getAttributeValue(null, "franchise2_gave_up")));
                                    transaction.setTimestamp(parser.getAttributeValue(null, "timestamp"));
                                    transactions.add(transaction);
                                }
                            }
                        }
                        break;
                    case XmlPullParser.END_TAG: break;
                }
                eventType = parser.next();
            }
            return transactions;
        }
        catch(Exception e) { throw new RuntimeException(e); }
    }


    /**
     * Returns every franchise from the week's results with its home flag and the players that have
     * a score, each marked starter or not. Scores and starter flags are set on the objects the
     * repository returns. Any failure is rethrown as RuntimeException.
     */
    public List<Franchise> getWeeklyResults(Context context, League league, String week) {
        try {
            List<Franchise> franchises = new ArrayList<>();
            NodeList nodeList = null;

            PlayerRepository playerRepository = new PlayerRepository(context);

            Element element = super.makeApiCallDom(league, String.format("%s?TYPE=weeklyResults&L=%s&W=%s", super.getExportBaseUrl(league), league.getId(), week)).getDocumentElement();
            nodeList = element.getElementsByTagName("franchise");
            for (int i = 0; i < nodeList.getLength(); i++) {
                Franchise franchise = new Franchise();

                Node node = nodeList.item(i);
                NamedNodeMap attr = node.getAttributes();

                franchise.setId(attr.getNamedItem("id").getNodeValue());

                if (attr.getNamedItem("isHome") != null) {
                    if(attr.getNamedItem("isHome").getNodeValue().equals("0")) { franchise.setHome(false); }
                    else if(attr.getNamedItem("isHome").getNodeValue().equals("1")) { franchise.setHome(true); }
                } else {
                    franchise.setHome(false);
                }

                NodeList childNode = node.getChildNodes();
                for (int j = 0; j < childNode.getLength(); j++) {
                    Node innerNode = childNode.item(j);

                    // Unlike the live score readers, player elements here are direct children of
                    // franchise, with no players wrapper.
                    if (innerNode.getNodeName().equalsIgnoreCase("player")) {
                        // Player Node: <player id="11119" score="17.7" gameSecondsRemaining=""/>
                        Player player = null;
                        NamedNodeMap playerAttr = innerNode.getAttributes();
                        Node tempNode = null;

                        // A player unknown to the repository is skipped; a player element without
                        // an id throws and fails the whole call.
                        player = playerRepository.getPlayer(playerAttr.getNamedItem("id").getNodeValue());
                        if (player != null) {
                            // Only players with a score are listed
                            if ((tempNode = playerAttr.getNamedItem("score")) != null) {
                                player.setScore(tempNode.getNodeValue());

                                // Only a status of exactly 'starter' marks a starter; any other or
                                // missing status means not started.
                                if (playerAttr.getNamedItem("status") != null && playerAttr.getNamedItem("status").getNodeValue().equals("starter")) { player.setStarter(true); }
                                else { player.setStarter(false); }

                                franchise.getPlayers().add(player);
                            }
                        }
                    }
                }
                franchises.add(franchise);
            }
            return franchises;
        }
        catch(Exception e) { throw new RuntimeException(e); }
    }

    /**
     * Logs in with the user name and password and returns the MFL_USER_ID value from the reply,
     * the same cookie name the write methods send. It returns null when the root element is not
     * status, and also when anything fails, after logging the failure's message.
     */
    public String leagueDetailValidation(League league, String userName, String password) {
        String franchiseCookie = null;
        try {
            Element element = super.makeApiCallDom(league, "https://www" + league.getMflBaseServerId() + ".myfantasyleague.com/2020/login?L=" + league.getId() + "&USERNAME=" + URLEncoder.encode(userName, "UTF-8") + "&PASSWORD=" + URLEncoder.encode(password, "UTF-8") + "&XML=1").getDocumentElement();
            // A status root missing the MFL_USER_ID attribute throws here, which the catch turns
            // into a null result.
            if (element != null && element.getNodeName() != null && element.getNodeName().equals("status")) { franchiseCookie = element.getAttributeNode("MFL_USER_ID").getNodeValue(); }
        }
        catch(Exception e) { Log.e(Constants.AppName, "Failure: " + e.getMessage()); }
        return franchiseCookie;
    }

    /**
     * Submits the player as the franchise's draft pick through the live_chat endpoint. Reply
     * handling matches the import actions, except that the error prolog removed has no encoding
     * declaration and escaped <br/> breaks are left as they are.
     */
    public String makeDraftSelection(League league, Player player) throws UnauthorizedException{
        String responseText = "";
        try {
            URL url = new URL("https://www" + league.getMflBaseServerId() + ".myfantasyleague.com/2020/live_chat?L=" + league.getId() + "&PLAYER_PICK=" + player.getId() + "&XML=1");
            URLConnection urlConnection = url.openConnection();
            urlConnection.setAllowUserInteraction(false);
            urlConnection.setDoOutput(true);
            urlConnection.addRequestProperty("Cookie", "MFL_USER_ID=" + league.getFranchiseAuthToken() + ";");

            BufferedReader in = new BufferedReader(new InputStreamReader(urlConnection.getInputStream()));

            StringBuilder strBuff = new StringBuilder();
            String line;
            while ((line = in.readLine()) != null) {
                strBuff.append(line);
            }
            in.close();
            responseText = strBuff.toString();
            if (responseText.contains("error")) {
                if (Helper.isReauthorizationRequired(responseText)) {
                    throw new UnauthorizedException();
                } else {
                    // This prolog has no encoding declaration, so a reply starting with the utf-8
                    // form would keep its prolog in the message.
                    responseText = responseText.replace("<?xml version=\"1.0\"?><error>", "");
                    responseText = responseText.replace("</error>", "");
                }
            } else if (responseText.contains("<status>OK</status>")) { responseText = "Your pick of '" + player.getName() + "' was made.  Check the Draft Room for updates."; }
        }
        catch(UnauthorizedException e) { throw e; }
        catch (Exception ex) {
            ex.printStackTrace();
        }

        return responseText;
    }

    /**
     * Sends a trade proposal to offeredto, giving up will_give_up and asking for will_receive. Any
     * reply without 'error' is reported as submitted; no OK status is checked. Authorization and
     * failure handling match the other actions.
     */
    public String offerTrade(League league, PendingTrade pendingTrade) throws UnauthorizedException {
        String responseText = "";
        try {
            // The three values go into the query unencoded; the lists are comma-separated tokens
            // such as player ids and DP or FP pick ids.
            URL url = new URL("https://www" + league.getMflBaseServerId() + ".myfantasyleague.com/2020/import?TYPE=tradeProposal&L=" + league.getId() + "&OFFEREDTO=" + pendingTrade.getOfferedto() + "&WILL_GIVE_UP=" + pendingTrade.getWill_give_up() + "&WILL_RECEIVE=" + pendingTrade.getWill_receive());
            URLConnection urlConnection = url.openConnection();
            urlConnection.setAllowUserInteraction(false);
            urlConnection.setDoOutput(true);
            urlConnection.addRequestProperty("Cookie", "MFL_USER_ID=" + league.getFranchiseAuthToken() + ";");

            BufferedReader in = new BufferedReader(new InputStreamReader(urlConnection.getInputStream()));

            StringBuilder strBuff = new StringBuilder();
            String line;
            while ((line = in.readLine()) != null) {
                strBuff.append(line);
            }
            in.close();
            responseText = strBuff.toString();
            if (responseText.contains("error")) {
                if (Helper.isReauthorizationRequired(responseText)) {
                    throw new UnauthorizedException();
                } else {
                    responseText = responseText.replace("<?xml version=\"1.0\" encoding=\"utf-8\"?><error>", "");
                    responseText = responseText.replace("</error>", "");
                    responseText = responseText.replace("&lt;br/&gt;", "\n");
                }
            } else { responseText = "Trade offer has been submitted."; }
        }
        catch(UnauthorizedException e) { throw e; }
        catch (Exception ex) {
            ex.printStackTrace();
        }

        return responseText;
    }

    /**
     * Records a vote for one answer of the poll and returns 'Answer posted.' on an OK status;
     * other replies are handled as in activateFromInjuredReserve.
     */
    public String postPollAnswer(League league, Poll poll, String answerId) throws UnauthorizedException{
        String responseText = "";
        try {
            // Poll id and answer id are both sent unencoded.
            URL url = new URL("https://www" + league.getMflBaseServerId() + ".myfantasyleague.com/2020/import?TYPE=pollVote&L=" + league.getId() + "&POLL_ID=" + poll.getId() + "&ANSWER_ID=" + answerId);
            URLConnection urlConnection = url.openConnection();
            urlConnection.setAllowUserInteraction(false);
            urlConnection.setDoOutput(true);
            urlConnection.addRequestProperty("Cookie", "MFL_USER_ID=" + league.getFranchiseAuthToken() + ";");

            BufferedReader in = new BufferedReader(new InputStreamReader(urlConnection.getInputStream()));

            StringBuilder strBuff = new StringBuilder();
            String line;
            while ((line = in.readLine()) != null) {
                strBuff.append(line);
            }
            in.close();
            responseText = strBuff.toString();
            if (responseText.contains("error")) {
                if (Helper.isReauthorizationRequired(responseText)) {
                    throw new UnauthorizedException();
                } else {
                    responseText = responseText.replace("<?xml version=\"1.0\" encoding=\"utf-8\"?><error>", "");
                    responseText = responseText.replace("</error>", "");
                    responseText = responseText.replace("&lt;br/&gt;", "\n");
                }
            } else if (responseText.contains("<status>OK</status>")) { responseText = "Answer posted."; }
        }
        catch(UnauthorizedException e) { throw e; }
        catch (Exception ex) {
            ex.printStackTrace();
        }

        return responseText;
    }

    /**
     * Posts a chat message to everyone or privately to one franchise picked by display name. A
     * null or empty recipient, or 'everyone' in any letter case, sends a public message without
     * TO_FID.
     */
    public String postToLeagueChat(League league, String message, String toFranIdOrEveryone) throws UnauthorizedException{
        String responseText = "";
        URL url = null;
        try {
            if (!Helper.isNullOrEmpty(toFranIdOrEveryone) && !toFranIdOrEveryone.toLowerCase().equals("everyone")) {
                for (Franchise franchise : league.getFranchises()) {
                    // Franchise names can hold HTML entities, so each is decoded with
                    // Html.fromHtml before the comparison; a match replaces the name with that
                    // franchise's id.
                    if (Html.fromHtml(franchise.getName()).toString().equals(toFranIdOrEveryone)) {
                        toFranIdOrEveryone = franchise.getId();
                        break;
                    }
                }
            } else { toFranIdOrEveryone = null; }

            if (toFranIdOrEveryone == null) {
                // The message is URL-encoded as UTF-8, and TO_FID is added only for a private
                // message.
                url = new URL("https://www" + league.getMflBaseServerId() + ".myfantasyleague.com/2020/chat_save?L=" + league.getId() + "&MESSAGE=" + URLEncoder.encode(message, "UTF-8"));
            } else {
                url = new URL("https://www" + league.getMflBaseServerId() + ".myfantasyleague.com/2020/chat_save?L=" + league.getId() + "&MESSAGE=" + URLEncoder.encode(message, "UTF-8") + "&TO_FID=" + toFranIdOrEveryone);
            }
            URLConnection urlConnection = url.openConnection();
            urlConnection.setAllowUserInteraction(false);
            urlConnection.setDoOutput(true);
            urlConnection.addRequestProperty("Cookie", "MFL_USER_ID=" + league.getFranchiseAuthToken() + ";");

            BufferedReader in = new BufferedReader(new InputStreamReader(urlConnection.getInputStream()));

            StringBuilder strBuff = new StringBuilder();
            String line;
            while ((line = in.readLine()) != null) {
                strBuff.append(line);
            }
            in.close();
            responseText = strBuff.toString();
            if (responseText.contains("error")) {
                if (Helper.isReauthorizationRequired(responseText)) {
                    throw new UnauthorizedException();
                } else {
                    responseText = responseText.replace("<?xml version=\"1.0\" encoding=\"utf-8\"?><error>", "");
                    responseText = responseText.replace("</error>", "");
                    responseText = responseText.replace("&lt;br/&gt;", "\n");
                }
            } else if (responseText.contains("<status>OK</status>")) { responseText = "Message posted."; }
        }
        catch(UnauthorizedException e) { throw e; }
        catch (Exception ex) {
            ex.printStackTrace();
        }

        return responseText;
    }

    /**
     * Moves the player from the taxi squad back to the roster; the mirror of demoteToTaxiSquad
     * with identical reply handling.
     */
    public String promoteFromTaxiSquad(League league, Player player) throws UnauthorizedException{
        String responseText = "";
        try {
            URL url = new URL("https://www" + league.getMflBaseServerId() + ".myfantasyleague.com/2020/import?TYPE=taxi_squad&L=" + league.getId() + "&PROMOTE=" + player.getId());
            URLConnection urlConnection = url.openConnection();
            urlConnection.setAllowUserInteraction(false);
            urlConnection.setDoOutput(true);
            urlConnection.addRequestProperty("Cookie", "MFL_USER_ID=" + league.getFranchiseAuthToken() + ";");

            BufferedReader in = new BufferedReader(new InputStreamReader(urlConnection.getInputStream()));

            StringBuilder strBuff = new StringBuilder();
            String line;
            while ((line = in.readLine()) != null) {
                strBuff.append(line);
            }
            in.close();
            responseText = strBuff.toString();
            if (responseText.contains("error")) {
                if (Helper.isReauthorizationRequired(responseText)) {
                    throw new UnauthorizedException();
                } else {
                    responseText = responseText.replace("<?xml version=\"1.0\" encoding=\"utf-8\"?><error>", "");
                    responseText = responseText.replace("</error>", "");
                    responseText = responseText.replace("&lt;br/&gt;", "\n");
                }
            } else if (responseText.contains("<status>OK</status>")) { responseText = "You have promoted '" + player.getName() + "' from your taxi squad."; }
        }
        catch(UnauthorizedException e) { throw e; }
        catch (Exception ex) {
            ex.printStackTrace();
        }

        return responseText;
    }

    /**
     * Takes the player off the watch list through the myWatchList import with REMOVE; the mirror
     * of addToWatchList.
     */
    public String removeFromWatchList(League league, Player player) throws UnauthorizedException{
        String responseText = "";
        try {
            URL url = new URL("https://www" + league.getMflBaseServerId() + ".myfantasyleague.com/2020/import?TYPE=myWatchList&L=" + league.getId() + "&REMOVE=" + player.getId());
            URLConnection urlConnection = url.openConnection();
            urlConnection.setAllowUserInteraction(false);
            urlConnection.setDoOutput(true);
            urlConnection.addRequestProperty("Cookie", "MFL_USER_ID=" + league.getFranchiseAuthToken() + ";");

            BufferedReader in = new BufferedReader(new InputStreamReader(urlConnection.getInputStream()));

            StringBuilder strBuff = new StringBuilder();
            String line;
            while ((line = in.readLine()) != null) {
                strBuff.append(line);
            }
            in.close();
            responseText = strBuff.toString();
            if (responseText.contains("error")) {
                if (Helper.isReauthorizationRequired(responseText)) {
                    throw new UnauthorizedException();
                } else {
                    responseText = responseText.replace("<?xml version=\"1.0\" encoding=\"utf-8\"?><error>", "");
                    responseText = responseText.replace("</error>", "");
                    responseText = responseText.replace("&lt;br/&gt;", "\n");
                }
            } else if (responseText.contains("<status>OK</status>")) { responseText = "You have removed '" + player.getName() + "' from your watch list."; }
        }
        catch(UnauthorizedException e) { throw e; }
        catch (Exception ex) {
            ex.printStackTrace();
        }

        return responseText;
    }

    /**
     * Answers a pending trade by sending its offeredto, offeringteam and both id lists back with
     * RESPONSE. Authorization and failure handling match the other actions.
     */
    public String respondToTrade(League league, PendingTrade pendingTrade, String response) throws UnauthorizedException{
        String responseText = "";
        try {
            URL url = new URL("https://www" + league.getMflBaseServerId() + ".myfantasyleague.com/2020/import?TYPE=tradeResponse&L=" + league.getId() + "&OFFEREDTO=" + pendingTrade.getOfferedto() + "&WILL_GIVE_UP=" + pendingTrade.getWill_give_up() + "&OFFERINGTEAM=" + pendingTrade.getOfferingteam() + "&WILL_RECEIVE=" + pendingTrade.getWill_receive() + "&RESPONSE=" + response);
            URLConnection urlConnection = url.openConnection();
            urlConnection.setAllowUserInteraction(false);
            urlConnection.setDoOutput(true);
            urlConnection.addRequestProperty("Cookie", "MFL_USER_ID=" + league.getFranchiseAuthToken() + ";");

            BufferedReader in = new BufferedReader(new InputStreamReader(urlConnection.getInputStream()));

            StringBuilder strBuff = new StringBuilder();
            String line;
            while ((line = in.readLine()) != null) {
                strBuff.append(line);
            }
            in.close();
            responseText = strBuff.toString();
            if (responseText.contains("error")) {
                if (Helper.isReauthorizationRequired(responseText)) {
                    throw new UnauthorizedException();
                } else {
                    responseText = responseText.replace("<?xml version=\"1.0\" encoding=\"utf-8\"?><error>", "");
                    responseText = responseText.replace("</error>", "");
                    responseText = responseText.replace("&lt;br/&gt;", "\n");
                }
            } else {
                // Any reply without 'error' counts as success, and the message is picked by an
                // exact, case-sensitive match; any other response value returns the raw reply.
                if (response.equals("accept")) { responseText = "Trade has been accepted."; }
                else if (response.equals("reject")) { responseText = "Trade has been rejected."; }
                else if (response.equals("revoke")) { responseText = "Trade has been revoked."; }
            }
        }
        catch(UnauthorizedException e) { throw e; }
        catch (Exception ex) {
            ex.printStackTrace();
        }

        return responseText;
    }

    /**
     * Searches leagues by the given term and returns each hit's id, name and home URL, at most 200
     * of them. Errors are rethrown as RuntimeException.
     */
    public ArrayList<League> searchLeagues(String searchTerm){
        try {
            ArrayList<League> leagues = new ArrayList<League>();
            // The search term is URL-encoded as UTF-8 so spaces and symbols survive, and the
            // request uses the general API base URL with no league.
            XmlPullParser parser = super.makeApiCallXml(String.format("%s?TYPE=leagueSearch&SEARCH=%s", super.getApiBaseUrl(), URLEncoder.encode(searchTerm, "utf-8")));
            int eventType = parser.getEventType();
            while (eventType != XmlPullParser.END_DOCUMENT){
                String tag = null;
                switch (eventType){
                    case XmlPullParser.START_DOCUMENT: break;
                    case XmlPullParser.START_TAG:
                        tag = parser.getName();
                        if (tag.compareTo("league") == 0) {
                            League league = new League();
                            league.setId(parser.getAttributeValue(null, "id"));
                            league.setName(parser.getAttributeValue(null, "name"));
                            league.setHomeURL(parser.getAttributeValue(null, "homeURL"));
                            leagues.add(league);
                        }
                        break;
                    case XmlPullParser.END_TAG: break;
                }
                // The cap is checked after advancing the parser, so parsing stops as soon as the
                // 200th league has been added and the rest of the reply is never read.
                eventType = parser.next();

                // Set soft limit
                if (leagues.size() >= 200) { break; }
            }

            return leagues;
        }
        catch(Exception e) { throw new RuntimeException(e); }
    }
}
