/*
 * Checks Helper's week, text and clock conversions and the two comparators on small hand-built
 * inputs, as plain JUnit with no Android runtime.
 */
package com.cydarix.mfl.utilities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.cydarix.mfl.models.OwnerActivity;
import com.cydarix.mfl.models.Player;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

public class HelperTest {
    @Test
    public void nflWeekChangesAtLocalMidnightOfEachBoundary() {
        // Date(String) parses in the JVM's default time zone, so the first two lines check one
        // boundary at local midnight: the last minute before it stays in the earlier week.
        assertEquals(1, Helper.getNflWeek(new Date("9/15/2020 23:59")));
        assertEquals(2, Helper.getNflWeek(new Date("9/16/2020")));
        assertEquals(17, Helper.getNflWeek(new Date("1/5/2021 12:00")));
        assertEquals(21, Helper.getNflWeek(new Date("2/2/2021 23:59")));
    }

    @Test
    public void nflWeekOutsideTheSeasonIsOne() {
        // Dates before the season, after its last week and in a far later year all fall back to
        // week 1.
        assertEquals(1, Helper.getNflWeek(new Date("7/1/2020")));
        assertEquals(1, Helper.getNflWeek(new Date("2/3/2021")));
        assertEquals(1, Helper.getNflWeek(new Date("12/17/2026")));
    }

    @Test
    public void reauthorizationIsRequiredOnlyForTheServerMarkers() {
        // Only these two server error texts count; any other error text, and null, return false.
        assertTrue(Helper.isReauthorizationRequired("<error>Intruder Alert!</error>"));
        assertTrue(Helper.isReauthorizationRequired("<error>Invalid League Password</error>"));
        assertFalse(Helper.isReauthorizationRequired("<error>Player not found</error>"));
        assertFalse(Helper.isReauthorizationRequired(null));
    }

    @Test
    public void ordinalTakesTheTeensAsTh() {
        assertEquals("1st", Helper.ordinal("1"));
        assertEquals("22nd", Helper.ordinal("22"));
        assertEquals("103rd", Helper.ordinal("103"));
        // 11 and 112 have a tens digit of 1, so they take th although they end in 1 or 2; 103 ends
        // in 03 and keeps rd.
        assertEquals("11th", Helper.ordinal("11"));
        assertEquals("112th", Helper.ordinal("112"));
    }

    @Test
    public void gameSecondsBecomeQuarterAndClock() {
        // Zero seconds left reads as Final.
        assertEquals("Final", Helper.convertGameSecondRemaining("0"));
        // The expected values fit 900-second quarters counted down from 3600; for example, 2645 −
        // 1800 = 845 seconds, or 14:05, left in the second quarter.
        assertEquals("1st Qtr - 15:00", Helper.convertGameSecondRemaining("3600"));
        assertEquals("1st Qtr - 5:00", Helper.convertGameSecondRemaining("3000"));
        assertEquals("2nd Qtr - 14:05", Helper.convertGameSecondRemaining("2645"));
        assertEquals("3rd Qtr - 0:01", Helper.convertGameSecondRemaining("901"));
        assertEquals("4th Qtr - 10:00", Helper.convertGameSecondRemaining("600"));
    }

    /**
     * Builds a player carrying only a score string.
     */
    private static Player player(String score) {
        Player player = new Player();
        player.setScore(score);
        return player;
    }

    @Test
    public void scoresSortHighestFirst() {
        // As strings sorted high to low, the order would be 9, 12.5, 101.2, so the expected order
        // holds only if scores are compared as numbers.
        List<Player> players = new ArrayList<>(List.of(player("12.5"), player("101.2"), player("9")));
        Collections.sort(players, new ScoreComparator());
        assertEquals("101.2", players.get(0).getScore());
        assertEquals("12.5", players.get(1).getScore());
        assertEquals("9", players.get(2).getScore());
    }

    private static OwnerActivity visit(String timestamp) {
        OwnerActivity activity = new OwnerActivity();
        activity.setLastActivity(timestamp);
        return activity;
    }

    @Test
    public void ownerActivitiesSortNewestFirst() {
        // 999999999 has one digit fewer and would sort first as a string, so its last place shows
        // the timestamps are compared as numbers.
        List<OwnerActivity> visits = new ArrayList<>(List.of(visit("1600000100"), visit("1600000900"), visit("999999999")));
        Collections.sort(visits, new TimestampComparator());
        assertEquals("1600000900", visits.get(0).getLastActivity());
        assertEquals("1600000100", visits.get(1).getLastActivity());
        assertEquals("999999999", visits.get(2).getLastActivity());
    }
}
