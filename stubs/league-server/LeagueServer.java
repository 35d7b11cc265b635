// Stand-in for the league web server, which can't be had here: a small HTTPS server (JDK only) that
// answers every request the app makes, in the reply shapes the app parses, from the data set in
// data.xml beside it. Reads are built from that state; writes change it (in memory only).
// Run: java LeagueServer.java <data.xml> <keystore.p12> <password> [port]  (see with-server.sh)

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class LeagueServer {
    static final String PROLOG = "<?xml version=\"1.0\" encoding=\"utf-8\"?>\n";
    static final String OK = PROLOG + "<status>OK</status>";
    static final String INTRUDER = "Intruder Alert! Your login has expired; please log in again.";
    /** Attributes of the data set that are the server's own and are never exported. */
    static final Set<String> PRIVATE = new HashSet<>(Arrays.asList("serverId", "username", "password", "watchList",
            "h2hw", "h2hl", "h2ht", "pf", "pa", "streak_type", "streak_len", "power_rank", "updated", "voters"));

    static Document data;
    /** token -> {league id, franchise id}, for the tokens this server issued. */
    static final Map<String, String[]> tokens = new ConcurrentHashMap<>();
    static final SecureRandom random = new SecureRandom();
    static long lastId;

    public static void main(String[] args) throws Exception {
        data = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new File(args[0]));
        char[] password = args[2].toCharArray();
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        try (FileInputStream in = new FileInputStream(args[1])) {
            keyStore.load(in, password);
        }
        KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keys.init(keyStore, password);
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(keys.getKeyManagers(), null, null);

        int port = args.length > 3 ? Integer.parseInt(args[3]) : 443;
        HttpsServer server = HttpsServer.create(new InetSocketAddress("127.0.0.1", port), 50);
        server.setHttpsConfigurator(new HttpsConfigurator(ssl));
        server.createContext("/", LeagueServer::handle);
        server.start();
        System.out.println("League server stand-in listening on 127.0.0.1:" + port);
    }

    static void handle(HttpExchange exchange) {
        String body;
        try {
            Map<String, String> query = new HashMap<>();
            String raw = exchange.getRequestURI().getRawQuery();
            if (raw != null) {
                for (String pair : raw.split("&")) {
                    int eq = pair.indexOf('=');
                    if (eq > 0) {
                        query.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
                    }
                }
            }
            String token = null;
            String cookie = exchange.getRequestHeaders().getFirst("Cookie");
            if (cookie != null) {
                for (String part : cookie.split(";")) {
                    if (part.trim().startsWith("MFL_USER_ID=")) {
                        token = part.trim().substring("MFL_USER_ID=".length());
                    }
                }
            }
            synchronized (LeagueServer.class) {
                body = route(exchange.getRequestURI().getPath(), query, token);
            }
        } catch (Exception e) {
            body = error(String.valueOf(e.getMessage()));
        }
        try {
            byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", (body.startsWith("<html") ? "text/html" : "text/xml") + "; charset=utf-8");
            exchange.sendResponseHeaders(200, bytes.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(bytes);
            }
        } catch (Exception e) {
            exchange.close();
        }
    }

    static String route(String path, Map<String, String> q, String token) {
        if (path.startsWith("/fflnetdynamic2020/")) {
            String file = path.substring("/fflnetdynamic2020/".length());
            if (file.startsWith("nfl_sched_")) {
                return nflSchedule(file.substring("nfl_sched_".length()).replace(".xml", ""));
            }
            Element league = league(file.substring(0, file.indexOf('_')));
            if (file.endsWith("_chat.xml")) return copy("chat", league, "message");
            if (file.endsWith("_visitors.xml")) return visitors(league);
            if (file.endsWith("_LEAGUE_draft_results.xml")) return draftResults(league);
            return error("No such file");
        }
        if (path.startsWith("/2020/home/")) return html("League home", league(path.substring(11)).getAttribute("name"));
        switch (path) {
            case "/2020/login": return login(q);
            case "/2020/export": return export(q, token);
            case "/2020/import": return write(q.get("TYPE"), league(q.get("L")), franchise(token, q.get("L")), q);
            case "/2020/chat_save": return write("chat_save", league(q.get("L")), franchise(token, q.get("L")), q);
            case "/2020/live_chat": return write("live_chat", league(q.get("L")), franchise(token, q.get("L")), q);
            case "/2020/player": return playerPage(q.get("P"));
            case "/2020/live_scoring": return liveScoringPage(q);
            case "/2020/news_articles": return newsPage(q);
            default: return error("Unknown request " + path);
        }
    }

    // ---- reads -------------------------------------------------------------------------------

    static String export(Map<String, String> q, String token) {
        String type = String.valueOf(q.get("TYPE"));
        switch (type) {
            case "leagueSearch": return leagueSearch(q.get("SEARCH"));
            case "players": return players(q.get("SINCE"));
            case "adp": return copy("adp", first(data.getDocumentElement(), "adp"));
            case "topAdds": case "topDrops": return copy(type, first(data.getDocumentElement(), type));
            case "injuries": return copy("injuries", first(data.getDocumentElement(), "injuries"));
        }
        Element league = league(q.get("L"));
        switch (type) {
            case "league": return leagueInfo(league);
            case "freeAgents": return freeAgents(league, q.get("POSITION"));
            case "playerScores": return playerScores(league);
            case "rosters": return rosters(league, q.get("FRANCHISE"));
            case "projectedScores": return projectedScores(q.get("W"), q.get("PLAYERS"));
            case "playerStatus": return playerStatus(league, q.get("P"));
            case "liveScoring": return liveScoring(league, q.get("W"), true);
            case "weeklyResults": return liveScoring(league, q.get("W"), false);
            case "standings": return standings(league);
            case "transactions": return copy("transactions", league, "transaction");
            case "messageBoard": return copy("messageBoard", league, "thread");
            case "messageBoardThread": return thread(league, q.get("THREAD"));
            case "assets": return assets(league);
        }
        Element franchise = franchise(token, league.getAttribute("id"));
        if (franchise == null) return error(INTRUDER);
        touch(league, franchise.getAttribute("id"));
        switch (type) {
            case "pendingTrades": return pendingTrades(league, franchise);
            case "polls": return polls(league, franchise);
            case "myWatchList": return watchList(franchise);
            default: return error("Unknown export type " + type);
        }
    }

    static String leagueSearch(String search) {
        StringBuilder out = new StringBuilder("<leagues>");
        String text = search == null ? "" : search.toLowerCase();
        for (Element league : children(data.getDocumentElement(), "league")) {
            if (league.getAttribute("name").toLowerCase().contains(text)) {
                String id = league.getAttribute("id");
                out.append(tag("league", "id", id, "name", league.getAttribute("name"),
                        "homeURL", "https://www" + league.getAttribute("serverId") + ".myfantasyleague.com/2020/home/" + id));
            }
        }
        return PROLOG + out + "</leagues>";
    }

    static String players(String since) {
        Element players = first(data.getDocumentElement(), "players");
        StringBuilder out = new StringBuilder("<players timestamp=\"" + players.getAttribute("timestamp") + "\">");
        for (Element player : children(players, "player")) {
            if (since == null || Long.parseLong(player.getAttribute("updated")) > Long.parseLong(since)) {
                out.append(element(player, false));
            }
        }
        return PROLOG + out + "</players>";
    }

    static String leagueInfo(Element league) {
        StringBuilder out = new StringBuilder(open(league)).append(element(first(league, "starters"), true)).append("<divisions>");
        for (Element division : children(league, "division")) out.append(element(division, false));
        out.append("</divisions><franchises>");
        for (Element franchise : children(league, "franchise")) out.append(element(franchise, false));
        return PROLOG + out.append("</franchises>").append(element(first(league, "history"), true)).append("</league>");
    }

    static String freeAgents(Element league, String position) {
        StringBuilder out = new StringBuilder("<freeAgents>");
        for (Element player : children(first(data.getDocumentElement(), "players"), "player")) {
            if (owner(league, player.getAttribute("id")) == null && (position == null || position.equals(player.getAttribute("position")))) {
                out.append(tag("player", "id", player.getAttribute("id")));
            }
        }
        return PROLOG + out + "</freeAgents>";
    }

    static String playerScores(Element league) {
        StringBuilder out = new StringBuilder("<playerScores week=\"YTD\">");
        for (Element player : children(first(data.getDocumentElement(), "players"), "player")) {
            String id = player.getAttribute("id");
            double total = 0;
            for (Element week : children(data.getDocumentElement(), "scores")) {
                Element score = score(week.getAttribute("week"), id);
                if (score != null) total += Double.parseDouble(score.getAttribute("score"));
            }
            out.append(tag("playerScore", "id", id, "score", String.format("%.2f", total), "isAvailable", owner(league, id) == null ? "1" : "0"));
        }
        return PROLOG + out + "</playerScores>";
    }

    static String rosters(Element league, String franchiseId) {
        StringBuilder out = new StringBuilder("<rosters>");
        for (Element franchise : children(league, "franchise")) {
            if (franchiseId == null || franchiseId.equals(franchise.getAttribute("id"))) {
                out.append(tag("franchise", false, "id", franchise.getAttribute("id")));
                for (Element player : children(franchise, "player")) out.append(element(player, false));
                out.append("</franchise>");
            }
        }
        return PROLOG + out + "</rosters>";
    }

    static String projectedScores(String week, String players) {
        StringBuilder out = new StringBuilder("<projectedScores week=\"" + week + "\">");
        for (String id : list(players)) {
            Element score = score(week, id);
            out.append(tag("playerScore", "id", id, "score", score == null ? "0.00" : score.getAttribute("proj")));
        }
        return PROLOG + out + "</projectedScores>";
    }

    static String playerStatus(Element league, String playerId) {
        Element rostered = owner(league, playerId);
        String status = "Free Agent";
        if (rostered != null) {
            status = ((Element) rostered.getParentNode()).getAttribute("name");
            if (rostered.getAttribute("status").equals("INJURED_RESERVE")) status += " - Injured Reserve";
            if (rostered.getAttribute("status").equals("TAXI_SQUAD")) status += " - Taxi Squad";
        }
        return PROLOG + "<playerStatuses>" + tag("playerStatus", "id", playerId, "status", status) + "</playerStatuses>";
    }

    /**
     * The week's matchups with each side's starters (live scoring) or whole active roster (weekly
     * results); a week without matchups lists every franchise on its own.
     */
    static String liveScoring(Element league, String week, boolean live) {
        String root = live ? "liveScoring" : "weeklyResults";
        StringBuilder out = new StringBuilder("<" + root + " week=\"" + week + "\">");
        boolean matchups = false;
        for (Element matchup : children(league, "matchup")) {
            if (!matchup.getAttribute("week").equals(week)) continue;
            matchups = true;
            out.append("<matchup>");
            out.append(side(byId(league, "franchise", matchup.getAttribute("away")), week, live, "0"));
            out.append(side(byId(league, "franchise", matchup.getAttribute("home")), week, live, "1"));
            out.append("</matchup>");
        }
        if (!matchups) {
            for (Element franchise : children(league, "franchise")) out.append(side(franchise, week, live, null));
        }
        return PROLOG + out + "</" + root + ">";
    }

    static String side(Element franchise, String week, boolean live, String isHome) {
        List<String> starters = starters(franchise, week);
        double total = 0;
        int seconds = 0, yetToPlay = 0, playing = 0;
        StringBuilder players = new StringBuilder();
        for (Element player : children(franchise, "player")) {
            String id = player.getAttribute("id");
            boolean starter = starters.contains(id);
            if (!player.getAttribute("status").equals("ROSTER") || (live && !starter)) continue;
            Element score = score(week, id);
            String points = score == null ? "0.00" : score.getAttribute("score");
            String left = score == null ? "3600" : score.getAttribute("seconds");
            if (starter) {
                total += Double.parseDouble(points);
                seconds += Integer.parseInt(left);
                if (left.equals("3600")) yetToPlay++;
                else if (!left.equals("0")) playing++;
            }
            players.append(live ? tag("player", "id", id, "score", points, "gameSecondsRemaining", left)
                    : tag("player", "id", id, "score", points, "status", starter ? "starter" : "nonstarter"));
        }
        List<String> attributes = new ArrayList<>(Arrays.asList("id", franchise.getAttribute("id")));
        if (isHome != null) attributes.addAll(Arrays.asList("isHome", isHome));
        attributes.addAll(Arrays.asList("score", String.format("%.2f", total)));
        if (live) {
            attributes.addAll(Arrays.asList("gameSecondsRemaining", String.valueOf(seconds), "playersYetToPlay", String.valueOf(yetToPlay),
                    "playersCurrentlyPlaying", String.valueOf(playing)));
        }
        return tag("franchise", false, attributes.toArray(new String[0])) + (live ? "<players>" + players + "</players>" : players) + "</franchise>";
    }

    static String standings(Element league) {
        StringBuilder out = new StringBuilder("<leagueStandings>");
        for (Element franchise : children(league, "franchise")) {
            out.append(tag("franchise", false, "id", franchise.getAttribute("id")));
            for (String field : new String[] {"h2hw", "h2hl", "h2ht", "pf", "pa", "streak_type", "streak_len", "power_rank"}) {
                out.append("<").append(field).append(">").append(escape(franchise.getAttribute(field))).append("</").append(field).append(">");
            }
            out.append("</franchise>");
        }
        return PROLOG + out + "</leagueStandings>";
    }

    static String thread(Element league, String threadId) {
        Element thread = byId(league, "thread", threadId);
        if (thread == null) return error("No such thread");
        return copy("messageBoardThread", thread, "post");
    }

    static String assets(Element league) {
        StringBuilder out = new StringBuilder("<assets>");
        for (Element franchise : children(league, "franchise")) {
            String id = franchise.getAttribute("id");
            out.append(tag("franchise", false, "id", id)).append("<players>");
            for (Element player : children(franchise, "player")) out.append(tag("player", "id", player.getAttribute("id")));
            out.append("</players><currentYearDraftPicks>");
            for (Element pick : children(league, "draftPick")) {
                if (pick.getAttribute("franchise").equals(id) && !pick.hasAttribute("player")) {
                    out.append(tag("draftPick", "pick", "DP_" + (Integer.parseInt(pick.getAttribute("round")) - 1) + "_" + (Integer.parseInt(pick.getAttribute("pick")) - 1)));
                }
            }
            out.append("</currentYearDraftPicks><futureYearDraftPicks>");
            for (Element pick : children(league, "futurePick")) {
                if (pick.getAttribute("owner").equals(id)) out.append(tag("draftPick", "pick", pick.getAttribute("pick")));
            }
            out.append("</futureYearDraftPicks></franchise>");
        }
        return PROLOG + out + "</assets>";
    }

    static String pendingTrades(Element league, Element franchise) {
        StringBuilder out = new StringBuilder("<pendingTrades>");
        String id = franchise.getAttribute("id");
        for (Element trade : children(league, "pendingTrade")) {
            if (trade.getAttribute("offeringteam").equals(id) || trade.getAttribute("offeredto").equals(id)) out.append(element(trade, false));
        }
        return PROLOG + out + "</pendingTrades>";
    }

    static String polls(Element league, Element franchise) {
        StringBuilder out = new StringBuilder("<polls>");
        for (Element poll : children(league, "poll")) {
            String voted = list(poll.getAttribute("voters")).contains(franchise.getAttribute("id")) ? "1" : "0";
            out.append(open(poll).replace("<poll ", "<poll hasVoted=\"" + voted + "\" "));
            for (Element answer : children(poll, "answer")) out.append(element(answer, false));
            out.append("</poll>");
        }
        return PROLOG + out + "</polls>";
    }

    static String watchList(Element franchise) {
        StringBuilder out = new StringBuilder("<myWatchList>");
        for (String id : list(franchise.getAttribute("watchList"))) out.append(tag("player", "id", id));
        return PROLOG + out + "</myWatchList>";
    }

    static String visitors(Element league) {
        StringBuilder out = new StringBuilder("<visitors>");
        long now = System.currentTimeMillis() / 1000;
        for (Element visit : children(league, "visit")) {
            long timestamp = visit.hasAttribute("timestamp") ? Long.parseLong(visit.getAttribute("timestamp"))
                    : now - 60 * Long.parseLong(visit.getAttribute("minutesAgo"));
            out.append(tag("visit", "franchise_id", visit.getAttribute("franchise_id"), "timestamp", String.valueOf(timestamp)));
        }
        return PROLOG + out + "</visitors>";
    }

    static String draftResults(Element league) {
        return PROLOG + "<draftResults><draftUnit draftType=\"SDRAFT\">" + copy(null, league, "draftPick") + "</draftUnit></draftResults>";
    }

    static String nflSchedule(String week) {
        for (Element schedule : children(data.getDocumentElement(), "nflSchedule")) {
            if (schedule.getAttribute("week").equals(week)) return PROLOG + element(schedule, true).replace("<nflSchedule", "<fullNflSchedule").replace("</nflSchedule>", "</fullNflSchedule>");
        }
        return PROLOG + "<fullNflSchedule week=\"" + escape(week) + "\"/>";
    }

    // ---- login and writes ----------------------------------------------------------------------

    static String login(Map<String, String> q) {
        Element league = league(q.get("L"));
        for (Element franchise : children(league, "franchise")) {
            if (franchise.getAttribute("username").equals(q.get("USERNAME")) && franchise.getAttribute("password").equals(q.get("PASSWORD"))) {
                byte[] bytes = new byte[12];
                random.nextBytes(bytes);
                StringBuilder token = new StringBuilder();
                for (byte b : bytes) token.append(String.format("%02x", b));
                tokens.put(token.toString(), new String[] {league.getAttribute("id"), franchise.getAttribute("id")});
                return PROLOG + "<status MFL_USER_ID=\"" + token + "\">OK</status>";
            }
        }
        return error("Invalid username or password");
    }

    static String write(String type, Element league, Element franchise, Map<String, String> q) {
        if (franchise == null) return error(INTRUDER);
        String fid = franchise.getAttribute("id");
        touch(league, fid);
        String now = String.valueOf(System.currentTimeMillis() / 1000);
        switch (String.valueOf(type)) {
            case "ir": {
                boolean activate = q.containsKey("ACTIVATE");
                String pid = activate ? q.get("ACTIVATE") : q.get("DEACTIVATE");
                String error = move(franchise, pid, activate ? "INJURED_RESERVE" : "ROSTER", activate ? "ROSTER" : "INJURED_RESERVE");
                if (error != null) return error(error);
                log(league, "type", "IR", "franchise", fid, "activated", activate ? pid + "," : "", "deactivated", activate ? "" : pid + ",", "timestamp", now);
                return OK;
            }
            case "taxi_squad": {
                boolean promote = q.containsKey("PROMOTE");
                String pid = promote ? q.get("PROMOTE") : q.get("DEMOTE");
                String error = move(franchise, pid, promote ? "TAXI_SQUAD" : "ROSTER", promote ? "ROSTER" : "TAXI_SQUAD");
                if (error != null) return error(error);
                log(league, "type", "TAXI", "franchise", fid, "demoted", promote ? "" : pid + ",", "promoted", promote ? pid + "," : "", "timestamp", now);
                return OK;
            }
            case "fcfsWaiver": {
                if (q.containsKey("ADD")) {
                    String pid = q.get("ADD");
                    if (byId(first(data.getDocumentElement(), "players"), "player", pid) == null) return error("Unknown player " + pid);
                    if (owner(league, pid) != null) return error("That player is not a free agent.");
                    franchise.appendChild(newElement("player", "id", pid, "status", "ROSTER", "salary", "0.00"));
                    log(league, "type", "WAIVER", "franchise", fid, "added", pid + ",", "dropped", "", "timestamp", now);
                } else {
                    String pid = q.get("DROP");
                    Element player = byId(franchise, "player", pid);
                    if (player == null) return error("That player is not on your roster.");
                    franchise.removeChild(player);
                    log(league, "type", "WAIVER", "franchise", fid, "added", "", "dropped", pid + ",", "timestamp", now);
                }
                return OK;
            }
            case "myWatchList": {
                List<String> watch = list(franchise.getAttribute("watchList"));
                if (q.containsKey("ADD") && !watch.contains(q.get("ADD"))) watch.add(q.get("ADD"));
                if (q.containsKey("REMOVE")) watch.remove(q.get("REMOVE"));
                franchise.setAttribute("watchList", String.join(",", watch));
                return OK;
            }
            case "messageBoard": {
                Element thread = q.containsKey("THREAD") ? byId(league, "thread", q.get("THREAD")) : null;
                if (thread == null) {
                    if (q.containsKey("THREAD")) return error("No such thread");
                    thread = newElement("thread", "id", nextId(), "subject", q.getOrDefault("SUBJECT", ""), "franchise_id", fid);
                    league.insertBefore(thread, first(league, "thread"));
                }
                thread.setAttribute("lastPostTime", now);
                thread.appendChild(newElement("post", "franchise", fid, "body", q.getOrDefault("BODY", ""), "postTime", now));
                return OK;
            }
            case "pollVote": {
                Element poll = byId(league, "poll", q.get("POLL_ID"));
                if (poll == null) return error("No such poll");
                List<String> voters = list(poll.getAttribute("voters"));
                if (voters.contains(fid)) return error("You have already voted in this poll.");
                for (String answerId : list(q.get("ANSWER_ID"))) {
                    Element answer = byId(poll, "answer", answerId);
                    if (answer != null) answer.setAttribute("votes", String.valueOf(Integer.parseInt(answer.getAttribute("votes")) + 1));
                }
                voters.add(fid);
                poll.setAttribute("voters", String.join(",", voters));
                return OK;
            }
            case "tradeProposal": {
                String expires = String.valueOf(Long.parseLong(now) + 7 * 86400);
                league.appendChild(newElement("pendingTrade", "id", nextId(), "offeringteam", fid, "offeredto", q.get("OFFEREDTO"),
                        "will_give_up", trailing(q.get("WILL_GIVE_UP")), "will_receive", trailing(q.get("WILL_RECEIVE")), "expires", expires, "comments", ""));
                return OK;
            }
            case "tradeResponse": {
                for (Element trade : children(league, "pendingTrade")) {
                    if (trade.getAttribute("offeringteam").equals(q.get("OFFERINGTEAM")) && trade.getAttribute("offeredto").equals(q.get("OFFEREDTO"))
                            && trade.getAttribute("will_give_up").equals(trailing(q.get("WILL_GIVE_UP")))
                            && trade.getAttribute("will_receive").equals(trailing(q.get("WILL_RECEIVE")))) {
                        if ("accept".equals(q.get("RESPONSE"))) {
                            if (!trade.getAttribute("offeredto").equals(fid)) return error("Only the team the trade was offered to can accept it.");
                            Element offering = byId(league, "franchise", trade.getAttribute("offeringteam"));
                            trade(league, offering, franchise, trade.getAttribute("will_give_up"));
                            trade(league, franchise, offering, trade.getAttribute("will_receive"));
                            log(league, "type", "TRADE", "franchise", offering.getAttribute("id"), "franchise2", fid,
                                    "franchise1_gave_up", trade.getAttribute("will_give_up"), "franchise2_gave_up", trade.getAttribute("will_receive"), "timestamp", now);
                        }
                        league.removeChild(trade);
                        return OK;
                    }
                }
                return error("No such trade");
            }
            case "lineup": {
                Element lineup = null;
                for (Element candidate : children(franchise, "lineup")) {
                    if (candidate.getAttribute("week").equals(q.get("W"))) lineup = candidate;
                }
                if (lineup == null) franchise.appendChild(lineup = newElement("lineup", "week", q.get("W")));
                for (String pid : list(q.get("STARTERS"))) {
                    Element player = byId(franchise, "player", pid);
                    if (player == null || !player.getAttribute("status").equals("ROSTER")) {
                        return PROLOG + "<error>Error(s) submitting lineup: &lt;br/&gt;Player " + escape(pid) + " is not on your active roster.</error>";
                    }
                }
                lineup.setAttribute("starters", q.getOrDefault("STARTERS", ""));
                return OK;
            }
            case "chat_save": {
                String id = now + String.format("%06d", (lastId = (lastId + 1) % 1000000));
                Element message = newElement("message", "id", id, "franchise_id", fid, "message", q.getOrDefault("MESSAGE", ""), "posted", now);
                if (q.get("TO_FID") != null) message.setAttribute("to", q.get("TO_FID"));
                league.insertBefore(message, first(league, "message"));
                return OK;
            }
            case "live_chat": {
                String pid = q.get("PLAYER_PICK");
                for (Element pick : children(league, "draftPick")) {
                    if (pick.hasAttribute("player")) continue;
                    if (!pick.getAttribute("franchise").equals(fid)) return "<?xml version=\"1.0\"?>\n<error>It is not your turn to draft.</error>";
                    if (owner(league, pid) != null) return "<?xml version=\"1.0\"?>\n<error>That player has already been drafted.</error>";
                    pick.setAttribute("player", pid);
                    pick.setAttribute("timestamp", now);
                    franchise.appendChild(newElement("player", "id", pid, "status", "ROSTER", "salary", "0.00"));
                    return OK;
                }
                return "<?xml version=\"1.0\"?>\n<error>The draft is over.</error>";
            }
            default: return error("Unknown import type " + type);
        }
    }

    /** Moves each asset of a trade list from one franchise to the other. */
    static void trade(Element league, Element from, Element to, String assets) {
        String toId = to.getAttribute("id");
        for (String asset : list(assets)) {
            if (asset.startsWith("DP_")) {
                String[] parts = asset.split("_");
                for (Element pick : children(league, "draftPick")) {
                    if (Integer.parseInt(pick.getAttribute("round")) == Integer.parseInt(parts[1]) + 1 && Integer.parseInt(pick.getAttribute("pick")) == Integer.parseInt(parts[2]) + 1) {
                        pick.setAttribute("franchise", toId);
                    }
                }
            } else if (asset.startsWith("FP_")) {
                for (Element pick : children(league, "futurePick")) {
                    if (pick.getAttribute("pick").equals(asset)) pick.setAttribute("owner", toId);
                }
            } else if (!asset.startsWith("BB_")) {
                Element player = byId(from, "player", asset);
                if (player != null) to.appendChild(from.removeChild(player));
            }
        }
    }

    static String move(Element franchise, String playerId, String from, String to) {
        Element player = byId(franchise, "player", playerId);
        if (player == null) return "That player is not on your roster.";
        if (!player.getAttribute("status").equals(from)) return "That player's roster status is not " + from + ".";
        player.setAttribute("status", to);
        return null;
    }

    static void log(Element league, String... attributes) {
        league.insertBefore(newElement("transaction", attributes), first(league, "transaction"));
    }

    /** Records a franchise's visit, which the visitors file reports. */
    static void touch(Element league, String franchiseId) {
        Element visit = null;
        for (Element candidate : children(league, "visit")) {
            if (candidate.getAttribute("franchise_id").equals(franchiseId)) visit = candidate;
        }
        if (visit == null) league.appendChild(visit = newElement("visit", "franchise_id", franchiseId));
        visit.removeAttribute("minutesAgo");
        visit.setAttribute("timestamp", String.valueOf(System.currentTimeMillis() / 1000));
    }

    // ---- pages the app opens in a WebView ------------------------------------------------------

    static String playerPage(String playerId) {
        Element player = byId(first(data.getDocumentElement(), "players"), "player", playerId);
        if (player == null) return html("Player", "No such player.");
        return html(player.getAttribute("name"), player.getAttribute("position") + " " + player.getAttribute("team")
                + (player.hasAttribute("college") ? ", " + player.getAttribute("college") : ""));
    }

    static String liveScoringPage(Map<String, String> q) {
        Element league = league(q.get("L"));
        StringBuilder text = new StringBuilder();
        for (String id : String.valueOf(q.get("FRANCHISES")).split("_")) {
            Element franchise = byId(league, "franchise", id);
            if (franchise != null) text.append(franchise.getAttribute("name")).append(": ").append(String.join(", ", starters(franchise, q.get("W")))).append(". ");
        }
        return html("Live scoring, week " + q.get("W"), text.toString());
    }

    static String newsPage(Map<String, String> q) {
        StringBuilder text = new StringBuilder();
        List<String> wanted = list(q.get("PLAYERS"));
        for (Element injury : children(first(data.getDocumentElement(), "injuries"), "injury")) {
            Element player = byId(first(data.getDocumentElement(), "players"), "player", injury.getAttribute("id"));
            if (q.get("PLAYERS") == null || wanted.contains(injury.getAttribute("id"))) {
                text.append(player.getAttribute("name")).append(" (").append(injury.getAttribute("details")).append("): ").append(injury.getAttribute("status")).append(". ");
            }
        }
        return html("News", text.length() == 0 ? "No news." : text.toString());
    }

    static String html(String title, String text) {
        return "<html><head><title>" + escape(title) + "</title></head><body><h1>" + escape(title) + "</h1><p>" + escape(text) + "</p></body></html>";
    }

    // ---- helpers -------------------------------------------------------------------------------

    static String error(String message) {
        return PROLOG + "<error>" + escape(message) + "</error>";
    }

    static Element league(String id) {
        Element league = byId(data.getDocumentElement(), "league", id);
        if (league == null) throw new IllegalArgumentException("Invalid league " + id);
        return league;
    }

    /** The franchise a token this server issued stands for, in the given league; null otherwise. */
    static Element franchise(String token, String leagueId) {
        String[] owner = token == null ? null : tokens.get(token);
        if (owner == null || !owner[0].equals(leagueId)) return null;
        return byId(league(leagueId), "franchise", owner[1]);
    }

    /** The roster entry of a player in a league, or null for a free agent. */
    static Element owner(Element league, String playerId) {
        for (Element franchise : children(league, "franchise")) {
            Element player = byId(franchise, "player", playerId);
            if (player != null) return player;
        }
        return null;
    }

    static List<String> starters(Element franchise, String week) {
        for (Element lineup : children(franchise, "lineup")) {
            if (lineup.getAttribute("week").equals(week)) return list(lineup.getAttribute("starters"));
        }
        return new ArrayList<>();
    }

    static Element score(String week, String playerId) {
        for (Element scores : children(data.getDocumentElement(), "scores")) {
            if (scores.getAttribute("week").equals(week)) return byId(scores, "playerScore", playerId);
        }
        return null;
    }

    static String trailing(String list) {
        return list == null || list.isEmpty() ? "" : list + ",";
    }

    static List<String> list(String text) {
        List<String> items = new ArrayList<>();
        if (text != null) {
            for (String item : text.split(",")) {
                if (!item.isEmpty()) items.add(item);
            }
        }
        return items;
    }

    static String nextId() {
        return String.valueOf(System.currentTimeMillis() % 100000000L + (++lastId));
    }

    static List<Element> children(Element parent, String name) {
        List<Element> list = new ArrayList<>();
        if (parent == null) return list;
        for (Node node = parent.getFirstChild(); node != null; node = node.getNextSibling()) {
            if (node instanceof Element && node.getNodeName().equals(name)) list.add((Element) node);
        }
        return list;
    }

    static Element first(Element parent, String name) {
        List<Element> list = children(parent, name);
        return list.isEmpty() ? null : list.get(0);
    }

    static Element byId(Element parent, String name, String id) {
        for (Element child : children(parent, name)) {
            if (child.getAttribute("id").equals(id)) return child;
        }
        return null;
    }

    static Element newElement(String name, String... attributes) {
        Element element = data.createElement(name);
        for (int i = 0; i < attributes.length; i += 2) element.setAttribute(attributes[i], attributes[i + 1]);
        return element;
    }

    /** A root element holding copies of the named children of a data element (or of all its children). */
    static String copy(String root, Element parent, String... names) {
        StringBuilder out = new StringBuilder();
        if (root != null) out.append(PROLOG).append(parent.getNodeName().equals(root) ? open(parent) : "<" + root + ">");
        for (Node node = parent.getFirstChild(); node != null; node = node.getNextSibling()) {
            if (node instanceof Element && (names.length == 0 || Arrays.asList(names).contains(node.getNodeName()))) {
                out.append(element((Element) node, true));
            }
        }
        return root == null ? out.toString() : out.append("</").append(root).append(">").toString();
    }

    static String open(Element element) {
        StringBuilder out = new StringBuilder("<").append(element.getNodeName());
        NamedNodeMap attributes = element.getAttributes();
        for (int i = 0; i < attributes.getLength(); i++) {
            Node attribute = attributes.item(i);
            if (!PRIVATE.contains(attribute.getNodeName())) {
                out.append(' ').append(attribute.getNodeName()).append("=\"").append(escape(attribute.getNodeValue())).append('"');
            }
        }
        return out.append(">").toString();
    }

    static String element(Element element, boolean deep) {
        if (element == null) return "";
        StringBuilder out = new StringBuilder(open(element));
        if (deep) {
            NodeList nodes = element.getChildNodes();
            for (int i = 0; i < nodes.getLength(); i++) {
                if (nodes.item(i) instanceof Element) out.append(element((Element) nodes.item(i), true));
            }
        }
        return out.append("</").append(element.getNodeName()).append(">").toString();
    }

    static String tag(String name, String... attributes) {
        return tag(name, true, attributes);
    }

    static String tag(String name, boolean close, String... attributes) {
        StringBuilder out = new StringBuilder("<").append(name);
        for (int i = 0; i < attributes.length; i += 2) {
            out.append(' ').append(attributes[i]).append("=\"").append(escape(attributes[i + 1])).append('"');
        }
        return out.append(close ? "/>" : ">").toString();
    }

    static String escape(String text) {
        return text == null ? "" : text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }
}
