package com.cydarix.mfl.utilities;

import com.cydarix.mfl.models.Player;

import java.util.Comparator;

/**
 * Sorts players by score, highest first. Null players or scores that are missing or not numeric
 * compare as equal instead of throwing.
 */
public class ScoreComparator implements Comparator {
    @Override
    public int compare(Object a, Object b) {
        try {
            Player p1 = (Player) a;
            Player p2 = (Player) b;

            return Double.compare(Double.parseDouble(p2.getScore()), Double.parseDouble(p1.getScore()));
        } catch (Exception e) {
            return 0;
        }
    }
}
