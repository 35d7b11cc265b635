/*
 * Static helpers for an Android fantasy football client. They turn epoch-second strings into
 * display dates, seconds remaining into quarter-clock text, numbers into ordinals and team codes
 * into names. They also sort players and injury reports into a fixed position order, and filter
 * and sort average-draft-position lists loaded from PlayerRepository. No state is shared, and only
 * the overloads of convertGameSecondRemaining and getNflWeek call one another. Several methods
 * return "" or "NA" for null, empty or bad input, while others parse without a guard and throw on
 * non-numeric strings.
 */
package com.cydarix.mfl.utilities;

import android.app.Activity;
import android.content.Context;
import android.text.Html;
import android.text.Spanned;
import android.text.SpannedString;
import android.widget.Toast;

import com.cydarix.mfl.data.PlayerRepository;
import com.cydarix.mfl.models.Franchise;
import com.cydarix.mfl.models.InjuryReport;
import com.cydarix.mfl.models.League;
import com.cydarix.mfl.models.Matchup;
import com.cydarix.mfl.models.Player;
import com.cydarix.mfl.models.Position;

import java.net.SocketException;
import java.net.UnknownHostException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;

public class Helper {
    /**
     * Takes seconds since the epoch and formats them in the device's default time zone and locale
     * as a short weekday, an hour and an AM/PM marker. Empty or null input gives ""; non-numeric
     * input throws NumberFormatException.
     */
    public static String convertFromTimestampForSetLineup(String timeStamp) {
        if (isNullOrEmpty(timeStamp)) {
            return "";
        }
        SimpleDateFormat dateFormat = new SimpleDateFormat("EEE h:mm aa");
        // The timestamp is in seconds, but Date wants milliseconds, so it is multiplied by 1000 in
        // long arithmetic before the Date is built.
        return dateFormat.format(new Date(Long.parseLong(timeStamp) * 1000));
    }

    /**
     * Same seconds-to-milliseconds conversion as the lineup variant, but formatted as full month
     * name, two-digit day, four-digit year, then 12-hour time and marker, all in the default time
     * zone.
     */
    public static String convertFromTimestamp(String timeStamp) {
        if (isNullOrEmpty(timeStamp)) {
            return "";
        }

        Date date = new Date(Long.parseLong(timeStamp) * 1000);
        SimpleDateFormat dateFormat = new SimpleDateFormat("MMMM dd, yyyy - h:mm aa");
        return dateFormat.format(date);
    }

    /**
     * Wraps the raw seconds string in a throwaway Matchup so that both overloads share one
     * formatting path.
     */
    public static String convertGameSecondRemaining(String time) {
        Matchup matchup = new Matchup();
        matchup.setGameSecondsRemaining(time);

        return convertGameSecondRemaining(matchup);
    }

    /**
     * Treats the value as seconds left in a 3600-second game split into four 900-second quarters.
     * It picks the quarter from thresholds and then shows the time left within that quarter as
     * minutes:seconds. The string "0" becomes "Final". Non-numeric text makes Integer.valueOf
     * throw NumberFormatException.
     */
    public static String convertGameSecondRemaining(Matchup matchup) {
        String gameTime;
        long convertedTime;
        Date date;

        if (matchup.getGameSecondsRemaining().equals("0")) {
            gameTime = "Final";
        } else {
            // Parsed as an int, held as a long, and cast back to int for the Date constructor
            // below.
            convertedTime = Integer.valueOf(matchup.getGameSecondsRemaining());
            // A full 3600 seconds is returned directly as the start of the game.
            if (convertedTime == 3600) {
                gameTime = "1st Qtr - 15:00";
            } else if (convertedTime > 2700) {
                // The deprecated Date constructor normalises out-of-range fields, so -45 minutes
                // plus the seconds left becomes the time remaining in the first quarter. For
                // example, 3000 seconds is 50 minutes, and 50 - 45 gives 5:00, so the text is "1st
                // Qtr - 5:00".
                date = new Date(0, 0, 0, 0, -45, (int) convertedTime);
                String seconds;
                // Seconds are padded to two digits; 0 becomes "00" and, for example, 5 becomes
                // "05". Minutes are not padded, so 300 seconds into a quarter reads "5:00".
                if (date.getSeconds() == 0) {
                    seconds = "00";
                } else {
                    seconds = String.valueOf(date.getSeconds());
                }
                if (seconds.length() == 1) {
                    seconds = "0" + seconds;
                }
                gameTime = "1st Qtr - " + String.valueOf(date.getMinutes()) + ":" + seconds;
            } else if (convertedTime > 1800) {
                date = new Date(0, 0, 0, 0, -30, (int) convertedTime);
                String seconds;
                if (date.getSeconds() == 0) {
                    seconds = "00";
                } else {
                    seconds = String.valueOf(date.getSeconds());
                }
                if (seconds.length() == 1) {
                    seconds = "0" + seconds;
                }
                gameTime = "2nd Qtr - " + String.valueOf(date.getMinutes()) + ":" + seconds;
            } else if (convertedTime > 900) {
                // The same normalisation with a 15-minute offset. For example, 1000 seconds is
                // 16:40, which minus 15 minutes gives "3rd Qtr - 1:40".
                date = new Date(0, 0, 0, 0, -15, (int) convertedTime);
                String seconds;
                if (date.getSeconds() == 0) {
                    seconds = "00";
                } else {
                    seconds = String.valueOf(date.getSeconds());
                }
                if (seconds.length() == 1) {
                    seconds = "0" + seconds;
                }
                gameTime = "3rd Qtr - " + String.valueOf(date.getMinutes()) + ":" + seconds;
            } else {
                // With 900 seconds or fewer left, no offset is needed. For example, 65 seconds
                // normalises to 1 minute 5 seconds, giving "4th Qtr - 1:05".
                date = new Date(0, 0, 0, 0, 0, (int) convertedTime);
                String seconds;
                if (date.getSeconds() == 0) {
                    seconds = "00";
                } else {
                    seconds = String.valueOf(date.getSeconds());
                }
                if (seconds.length() == 1) {
                    seconds = "0" + seconds;
                }
                gameTime = "4th Qtr - " + String.valueOf(date.getMinutes()) + ":" + seconds;
            }
        }

        return gameTime;
    }

    /**
     * Picks the suffix from the last digit, except that values whose last two digits are 11, 12 or
     * 13 always take "th". For example, 22 gives "22nd", 113 gives "113th" and 101 gives "101st".
     * Non-numeric input throws NumberFormatException.
     */
    public static String ordinal(String i) {
        String[] suffixes = new String[]{"th", "st", "nd", "rd", "th", "th", "th", "th", "th", "th"};
        int number = Integer.parseInt(i);
        switch (number % 100) {
            case 11:
            case 12:
            case 13:
                return number + "th";
            default:
                return number + suffixes[number % 10];
        }
    }

    /**
     * Only null and the zero-length string count as empty; a string of spaces returns false.
     */
    public static boolean isNullOrEmpty(String string) {
        if (string == null) {
            return true;
        } else {
            if (string.equals("")) {
                return true;
            } else {
                return false;
            }
        }
    }

    /**
     * Only UnknownHostException, SocketException and their subclasses count as network failures;
     * every other exception returns false.
     */
    public static boolean isNetworkException(Exception ex) {
        if (ex instanceof UnknownHostException || ex instanceof SocketException) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Posts the toast through runOnUiThread, so this can be called from a background thread. A
     * null activity is silently ignored.
     */
    public static void showNetworkExceptionToast(final Activity activity) {
        if (activity != null) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(activity, Constants.NetworkError, Toast.LENGTH_LONG).show();
                }
            });
        }
    }

    /**
     * Null or empty input, and any exception thrown while parsing, both give an empty span, so
     * callers always get a non-null Spanned.
     */
    public static Spanned toHtml(String html) {
        try {
            if (isNullOrEmpty(html)) {
                return new SpannedString("");
            }
            return Html.fromHtml(html);
        } catch (Exception e) {
            return new SpannedString("");
        }
    }

    /**
     * A plain, case-sensitive substring search of the raw server response for either of two error
     * phrases. A null or empty response returns false.
     */
    public static boolean isReauthorizationRequired(String result) {
        if (!Helper.isNullOrEmpty(result)) {
            if (result.contains("Intruder Alert")) {
                return true;
            }

            if (result.contains("Invalid League Password")) {
                return true;
            }
        }

        return false;
    }

    /**
     * Linear search by id in which the first franchise with an equal id wins. Null is returned for
     * a null league, an empty id or no match.
     */
    public static Franchise getFranchise(League league, String id) {
        if (league != null) {
            if (!Helper.isNullOrEmpty(id)) {
                for (Franchise f : league.getFranchises()) {
                    if (f.getId().equals(id)) {
                        return f;
                    }
                }
            }
        }

        return null;
    }

    /**
     * Builds the choices for a position picker. The first entry is "All Positions", which
     * getRookieAdp and getOverallAdp treat as no filter. Null positions and blank names are
     * skipped, and duplicates are kept.
     */
    public static CharSequence[] getLeaguePositions(League l) {
        if (l == null) {
            return null;
        }

        ArrayList<CharSequence> positionList = new ArrayList<CharSequence>();
        positionList.add("All Positions");

        for (Position p : l.getPositions()) {
            if (p != null) {
                if (!Helper.isNullOrEmpty(p.getName())) {
                    if (p.getName().contains("+")) {
                        // String.split takes a regular expression, so the plus sign must be
                        // escaped. For example, "DE+DT" adds "DE" and then "DT" as separate
                        // entries.
                        String[] names = p.getName().split("\\+");

                        if (names != null) {
                            for (String n : names) {
                                positionList.add(n);
                            }
                        }
                    } else {
                        positionList.add(p.getName());
                    }
                }
            }
        }

        return positionList.toArray(new CharSequence[positionList.size()]);
    }

    /**
     * Groups reports by exact position code in the order QB, RB, WR, TE, PK, DT, DE, LB, CB, S.
     * Each group keeps the input order. Null reports, reports without a player or position, and
     * any other code go into a final bucket. A new list is returned and the input is left
     * unchanged.
     */
    public static List<InjuryReport> orderInjuryReportsByPosition(List<InjuryReport> injuryReports) {
        List<InjuryReport> arl = new ArrayList<InjuryReport>();
        List<InjuryReport> qbl = new ArrayList<InjuryReport>();
        List<InjuryReport> rbl = new ArrayList<InjuryReport>();
        List<InjuryReport> wrl = new ArrayList<InjuryReport>();
        List<InjuryReport> tel = new ArrayList<InjuryReport>();
        List<InjuryReport> pkl = new ArrayList<InjuryReport>();
        List<InjuryReport> dti = new ArrayList<InjuryReport>();
        List<InjuryReport> dei = new ArrayList<InjuryReport>();
        List<InjuryReport> lbi = new ArrayList<InjuryReport>();
        List<InjuryReport> cbi = new ArrayList<InjuryReport>();
        List<InjuryReport> si = new ArrayList<InjuryReport>();
        List<InjuryReport> ti = new ArrayList<InjuryReport>();

        for (InjuryReport ir : injuryReports) {
            if (ir != null) {
                // Only a null position goes to the final bucket here; an empty position string
                // falls through the equals checks and lands there too.
                if ((ir.getPlayer() != null) && (ir.getPlayer().getPosition() != null)) {
                    if (ir.getPlayer().getPosition().equals("QB")) {
                        qbl.add(ir);
                    } else if (ir.getPlayer().getPosition().equals("RB")) {
                        rbl.add(ir);
                    } else if (ir.getPlayer().getPosition().equals("WR")) {
                        wrl.add(ir);
                    } else if (ir.getPlayer().getPosition().equals("TE")) {
                        tel.add(ir);
                    } else if (ir.getPlayer().getPosition().equals("PK")) {
                        pkl.add(ir);
                    } else if (ir.getPlayer().getPosition().equals("DT")) {
                        dti.add(ir);
                    } else if (ir.getPlayer().getPosition().equals("DE")) {
                        dei.add(ir);
                    } else if (ir.getPlayer().getPosition().equals("LB")) {
                        lbi.add(ir);
                    } else if (ir.getPlayer().getPosition().equals("CB")) {
                        cbi.add(ir);
                    } else if (ir.getPlayer().getPosition().equals("S")) {
                        si.add(ir);
                    } else {
                        ti.add(ir);
                    }
                } else {
                    ti.add(ir);
                }
            } else {
                ti.add(ir);
            }
        }

        // The order of these concatenations sets the display order, and the catch-all bucket must
        // stay last.
        arl.addAll(qbl);
        arl.addAll(rbl);
        arl.addAll(wrl);
        arl.addAll(tel);
        arl.addAll(pkl);
        arl.addAll(dti);
        arl.addAll(dei);
        arl.addAll(lbi);
        arl.addAll(cbi);
        arl.addAll(si);
        arl.addAll(ti);

        return arl;
    }

    /**
     * The same ordering as orderInjuryReportsByPosition, applied directly to players. An empty
     * position is sent to the final bucket by isNullOrEmpty.
     */
    public static List<Player> orderPlayersByPosition(List<Player> players) {
        List<Player> arl = new ArrayList<Player>();
        List<Player> qbl = new ArrayList<Player>();
        List<Player> rbl = new ArrayList<Player>();
        List<Player> wrl = new ArrayList<Player>();
        List<Player> tel = new ArrayList<Player>();
        List<Player> pkl = new ArrayList<Player>();
        List<Player> dti = new ArrayList<Player>();
        List<Player> dei = new ArrayList<Player>();
        List<Player> lbi = new ArrayList<Player>();
        List<Player> cbi = new ArrayList<Player>();
        List<Player> si = new ArrayList<Player>();
        List<Player> ti = new ArrayList<Player>();

        for (Player p : players) {
            if (p != null) {
                if ((!Helper.isNullOrEmpty(p.getPosition()))) {
                    if (p.getPosition().equals("QB")) {
                        qbl.add(p);
                    } else if (p.getPosition().equals("RB")) {
                        rbl.add(p);
                    } else if (p.getPosition().equals("WR")) {
                        wrl.add(p);
                    } else if (p.getPosition().equals("TE")) {
                        tel.add(p);
                    } else if (p.getPosition().equals("PK")) {
                        pkl.add(p);
                    } else if (p.getPosition().equals("DT")) {
                        dti.add(p);
                    } else if (p.getPosition().equals("DE")) {
                        dei.add(p);
                    } else if (p.getPosition().equals("LB")) {
                        lbi.add(p);
                    } else if (p.getPosition().equals("CB")) {
                        cbi.add(p);
                    } else if (p.getPosition().equals("S")) {
                        si.add(p);
                    } else {
                        ti.add(p);
                    }
                } else {
                    ti.add(p);
                }
            } else {
                ti.add(p);
            }
        }

        arl.addAll(qbl);
        arl.addAll(rbl);
        arl.addAll(wrl);
        arl.addAll(tel);
        arl.addAll(pkl);
        arl.addAll(dti);
        arl.addAll(dei);
        arl.addAll(lbi);
        arl.addAll(cbi);
        arl.addAll(si);
        arl.addAll(ti);

        return arl;
    }

    /**
     * Uses the device clock, so the result depends on the device's date and local time zone.
     */
    public static int getNflWeek() {
        Date date = new Date();
        return getNflWeek(date);
    }

    /**
     * Compares the date with 21 weekly cutoffs, each parsed by the deprecated Date(String)
     * constructor as local midnight. The first cutoff the date falls before gives the week number,
     * so a date exactly at a cutoff already counts as the next week. Dates after the last cutoff
     * return 1, the same as dates before the first.
     */
    public static int getNflWeek(Date date) {
        if (date.before(new Date("9/16/2020"))) {
            return 1;
        } else if (date.before(new Date("9/23/2020"))) {
            return 2;
        } else if (date.before(new Date("9/30/2020"))) {
            return 3;
        } else if (date.before(new Date("10/7/2020"))) {
            return 4;
        } else if (date.before(new Date("10/14/2020"))) {
            return 5;
        } else if (date.before(new Date("10/21/2020"))) {
            return 6;
        } else if (date.before(new Date("10/28/2020"))) {
            return 7;
        } else if (date.before(new Date("11/4/2020"))) {
            return 8;
        } else if (date.before(new Date("11/11/2020"))) {
            return 9;
        } else if (date.before(new Date("11/18/2020"))) {
            return 10;
        } else if (date.before(new Date("11/25/2020"))) {
            return 11;
        } else if (date.before(new Date("12/2/2020"))) {
            return 12;
        } else if (date.before(new Date("12/9/2020"))) {
            return 13;
        } else if (date.before(new Date("12/16/2020"))) {
            return 14;
        } else if (date.before(new Date("12/23/2020"))) {
            return 15;
        } else if (date.before(new Date("12/30/2020"))) {
            return 16;
        } else if (date.before(new Date("1/6/2021"))) {
            return 17;
        } else if (date.before(new Date("1/13/2021"))) {
            return 18;
        } else if (date.before(new Date("1/20/2021"))) {
            return 19;
        } else if (date.before(new Date("1/27/2021"))) {
            return 20;
        } else if (date.before(new Date("2/3/2021"))) {
            return 21;
        } else {
            return 1;
        }
    }


    /**
     * Defaults to "OFF" for a null player, a null position or any code not listed. Only DT, DE,
     * LB, CB, S and the team code "DEF" give "DEF".
     */
    public static String offenseOrDefense(Player p) {
        if (p == null) {
            return "OFF";
        }

        if (p.getPosition() == null) {
            return "OFF";
        }

        if (p.getPosition().equals("QB")) {
            return "OFF";
        } else if (p.getPosition().equals("RB")) {
            return "OFF";
        } else if (p.getPosition().equals("WR")) {
            return "OFF";
        } else if (p.getPosition().equals("TE")) {
            return "OFF";
        } else if (p.getPosition().equals("PK")) {
            return "OFF";
        } else if (p.getPosition().equals("DT")) {
            return "DEF";
        } else if (p.getPosition().equals("DE")) {
            return "DEF";
        } else if (p.getPosition().equals("LB")) {
            return "DEF";
        } else if (p.getPosition().equals("CB")) {
            return "DEF";
        } else if (p.getPosition().equals("S")) {
            return "DEF";
        } else if (p.getPosition().equals("DEF")) {
            return "DEF";
        } else {
            return "OFF";
        }
    }

    /**
     * Exact, case-sensitive match on a three-letter team code. Any code beginning with "FA" maps
     * to "Free Agent"; an unknown code or empty input gives "".
     */
    public static String convertShortNameToFullName(String shortName) {
        if (isNullOrEmpty(shortName)) {
            return "";
        }

        String fullName = "";
        if (shortName.equals("MIN")) {
            fullName = "Minnesota Vikings";
        } else if (shortName.equals("NOS")) {
            fullName = "New Orleans Saints";
        } else if (shortName.equals("MIA")) {
            fullName = "Miami Dolphins";
        } else if (shortName.equals("BUF")) {
            fullName = "Buffalo Bills";
        } else if (shortName.equals("CIN")) {
            fullName = "Cincinnati Bengals";
        } else if (shortName.equals("NEP")) {
            fullName = "New England Patriots";
        } else if (shortName.equals("OAK")) {
            fullName = "Oakland Raiders";
        } else if (shortName.equals("TEN")) {
            fullName = "Tennessee Titans";
        } else if (shortName.equals("DEN")) {
            fullName = "Denver Broncos";
        } else if (shortName.equals("JAC")) {
            fullName = "Jacksonville Jaguars";
        } else if (shortName.equals("ATL")) {
            fullName = "Atlanta Falcons";
        } else if (shortName.equals("PIT")) {
            fullName = "Pittsburgh Steelers";
        } else if (shortName.equals("CAR")) {
            fullName = "Carolina Panthers";
        } else if (shortName.equals("NYG")) {
            fullName = "New York Giants";
        } else if (shortName.equals("DET")) {
            fullName = "Detroit Lions";
        } else if (shortName.equals("CHI")) {
            fullName = "Chicago Bears";
        } else if (shortName.equals("CLE")) {
            fullName = "Cleveland Browns";
        } else if (shortName.equals("TBB")) {
            fullName = "Tampa Bay Buccaneers";
        } else if (shortName.equals("IND")) {
            fullName = "Indianapolis Colts";
        } else if (shortName.equals("HOU")) {
            fullName = "Houston Texans";
        } else if (shortName.equals("SFO")) {
            fullName = "San Francisco 49ers";
        } else if (shortName.equals("SEA")) {
            fullName = "Seattle Seahawks";
        } else if (shortName.equals("GBP")) {
            fullName = "Green Bay Packers";
        } else if (shortName.equals("PHI")) {
            fullName = "Philadelphia Eagles";
        } else if (shortName.equals("ARI")) {
            fullName = "Arizona Cardinals";
        } else if (shortName.equals("LAR")) {
            fullName = "Los Angeles Rams";
        } else if (shortName.equals("DAL")) {
            fullName = "Dallas Cowboys";
        } else if (shortName.equals("WAS")) {
            fullName = "Washington FootballTeam";
        } else if (shortName.equals("BAL")) {
            fullName = "Baltimore Ravens";
        } else if (shortName.equals("NYJ")) {
            fullName = "New York Jets";
        } else if (shortName.equals("LAC")) {
            fullName = "Los Angeles Chargers";
        } else if (shortName.equals("KCC")) {
            fullName = "Kansas City Chiefs";
        } else if (shortName.startsWith("FA")) {
            fullName = "Free Agent";
        }

        return fullName;
    }

    /**
     * Same codes as convertShortNameToFullName, but it returns only the city. NYG, NYJ, LAR and
     * LAC keep the team name so they stay distinct, and codes starting with "FA" give "FA".
     */
    public static String convertShortNameToCityName(String shortName) {
        if (isNullOrEmpty(shortName)) {
            return "";
        }

        String fullName = "";
        if (shortName.equals("MIN")) {
            fullName = "Minnesota";
        } else if (shortName.equals("NOS")) {
            fullName = "New Orleans";
        } else if (shortName.equals("MIA")) {
            fullName = "Miami";
        } else if (shortName.equals("BUF")) {
            fullName = "Buffalo";
        } else if (shortName.equals("CIN")) {
            fullName = "Cincinnati";
        } else if (shortName.equals("NEP")) {
            fullName = "New England";
        } else if (shortName.equals("OAK")) {
            fullName = "Oakland";
        } else if (shortName.equals("TEN")) {
            fullName = "Tennessee";
        } else if (shortName.equals("DEN")) {
            fullName = "Denver";
        } else if (shortName.equals("JAC")) {
            fullName = "Jacksonville";
        } else if (shortName.equals("ATL")) {
            fullName = "Atlanta";
        } else if (shortName.equals("PIT")) {
            fullName = "Pittsburgh";
        } else if (shortName.equals("CAR")) {
            fullName = "Carolina";
        } else if (shortName.equals("NYG")) {
            fullName = "New York Giants";
        } else if (shortName.equals("DET")) {
            fullName = "Detroit";
        } else if (shortName.equals("CHI")) {
            fullName = "Chicago";
        } else if (shortName.equals("CLE")) {
            fullName = "Cleveland";
        } else if (shortName.equals("TBB")) {
            fullName = "Tampa Bay";
        } else if (shortName.equals("IND")) {
            fullName = "Indianapolis";
        } else if (shortName.equals("HOU")) {
            fullName = "Houston";
        } else if (shortName.equals("SFO")) {
            fullName = "San Francisco";
        } else if (shortName.equals("SEA")) {
            fullName = "Seattle";
        } else if (shortName.equals("GBP")) {
            fullName = "Green Bay";
        } else if (shortName.equals("PHI")) {
            fullName = "Philadelphia";
        } else if (shortName.equals("ARI")) {
            fullName = "Arizona";
        } else if (shortName.equals("LAR")) {
            fullName = "Los Angeles Rams";
        } else if (shortName.equals("DAL")) {
            fullName = "Dallas";
        } else if (shortName.equals("WAS")) {
            fullName = "Washington";
        } else if (shortName.equals("BAL")) {
            fullName = "Baltimore";
        } else if (shortName.equals("NYJ")) {
            fullName = "New York Jets";
        } else if (shortName.equals("LAC")) {
            fullName = "Los Angeles Chargers";
        } else if (shortName.equals("KCC")) {
            fullName = "Kansas City";
        } else if (shortName.startsWith("FA")) {
            fullName = "FA";
        }

        return fullName;
    }

    /**
     * Takes a birth timestamp in seconds and computes whole years of age on the current date. It
     * subtracts one year when the birthday has not yet been reached this year, comparing month
     * first and then day. For example, a birthday in the same month on the 20th, checked on the
     * 10th, gives yearDifference - 1. A null or non-numeric timestamp makes Long.valueOf throw,
     * and the method returns "NA".
     */
    public static String findAge(String timestamp) {
        try {
            int age = 0;

            Date birthDate = new Date(Long.valueOf(timestamp) * 1000);
            Calendar now = Calendar.getInstance();
            Calendar dob = Calendar.getInstance();
            dob.setTime(birthDate);

            int yearDifference = now.get(Calendar.YEAR) - dob.get(Calendar.YEAR);
            int nowMonth = now.get(Calendar.MONTH);
            int dobMonth = dob.get(Calendar.MONTH);
            if (dobMonth > nowMonth) {
                age = yearDifference - 1;
            } else if (nowMonth == dobMonth) {
                int dayNow = now.get(Calendar.DAY_OF_MONTH);
                int dayDob = dob.get(Calendar.DAY_OF_MONTH);
                if (dayDob > dayNow) {
                    age = yearDifference - 1;
                } else {
                    age = yearDifference;
                }
            } else {
                age = yearDifference;
            }

            return String.valueOf(age);
        } catch (Exception ex) {
            return "NA";
        }
    }

    /**
     * Converts a whole number of inches to feet and inches; for example, 74 gives 74 / 12 = 6 and
     * 74 % 12 = 2, shown as 6' 2". A null value, the literal text "null" or a non-numeric string
     * leaves the result as "NA".
     */
    public static String formatHeight(String height) {
        String f = "NA";

        try {
            if (height != null) {
                if (!height.equals("null")) {
                    int heightInt = Integer.parseInt(height);
                    int heightFeet = heightInt / 12;
                    int heightInches = heightInt % 12;
                    f = heightFeet + "' " + heightInches + "\"";
                }
            }
        } catch (Exception e) {

        }

        return f;
    }

    /**
     * Turns a zero-based pick index into a one-based number padded to two digits. For example, "0"
     * gives "01" and "11" gives "12". Non-numeric input throws NumberFormatException.
     */
    public static String formatDraftPick(String dp) {
        int pick = Integer.parseInt(dp);
        String draftPick = String.valueOf(pick + 1);
        if (draftPick.length() == 1) {
            draftPick = "0" + draftPick;
        }

        return draftPick;
    }

    /**
     * Loads every player from PlayerRepository on each call and keeps those who meet all of these
     * tests: they match the position, or "All Positions" was passed; they were picked in at least
     * 10 drafts; their draft year equals Constants.BaseYear; they have a non-empty average pick;
     * and their position is non-null and not "TMQB". Survivors are sorted with AdpComparator. Any
     * failure, including a non-numeric draft count, is rethrown wrapped in a RuntimeException.
     */
    public static List<Player> getRookieAdp(Context context, String position) {
        try {
            PlayerRepository pr = new PlayerRepository(context);
            List<Player> adps = pr.getPlayers();
            List<Player> filteredAdps = new ArrayList<Player>();
            for (Player p : adps) {
                // A player with a null position passes this test only under "All Positions" and is
                // then dropped by the null-position test further down.
                if ((position.equals("All Positions")) || (position.equals(p.getPosition()))) {
                    // The "NA" marker is screened out first, so the parseInt on the next line does
                    // not throw for players with no draft count.
                    if ((p.getDraftsSelectedIn() != null) && (!p.getDraftsSelectedIn().equals("NA"))) {
                        if (Integer.parseInt(p.getDraftsSelectedIn()) >= 10) {
                            if (Constants.BaseYear.equals(p.getDraftYear())) {
                                if (p.getAveragePick() != null) {
                                    if (!p.getAveragePick().equals("")) {
                                        if (p.getPosition() != null) {
                                            if (!p.getPosition().equals("TMQB")) {
                                                filteredAdps.add(p);
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }

            Collections.sort(filteredAdps, new AdpComparator());
            return filteredAdps;
        } catch (Exception ex) {
            throw new RuntimeException(ex);
        }
    }

    /**
     * The same filter and sort as getRookieAdp, but without the draft-year test, so players from
     * every draft class are included.
     */
    public static List<Player> getOverallAdp(Context context, String position) {
        try {
            PlayerRepository pr = new PlayerRepository(context);
            List<Player> adps = pr.getPlayers();
            List<Player> filteredAdps = new ArrayList<Player>();
            for (Player p : adps) {
                if ((position.equals("All Positions")) || (position.equals(p.getPosition()))) {
                    if ((p.getDraftsSelectedIn() != null) && (!p.getDraftsSelectedIn().equals("NA"))) {
                        if (Integer.parseInt(p.getDraftsSelectedIn()) >= 10) {
                            if (p.getAveragePick() != null) {
                                if (!p.getAveragePick().equals("")) {
                                    if (p.getPosition() != null) {
                                        if (!p.getPosition().equals("TMQB")) {
                                            filteredAdps.add(p);
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }

            Collections.sort(filteredAdps, new AdpComparator());
            return filteredAdps;
        } catch (Exception ex) {
            throw new RuntimeException(ex);
        }
    }
}
