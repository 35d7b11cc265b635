/*
 * Sorts players by percent in descending order, parsing each percent string to a double on every
 * comparison. For example, 80 comes before 25. A null percent throws NullPointerException, and
 * non-numeric text throws NumberFormatException.
 */
package com.cydarix.mfl.utilities;

import com.cydarix.mfl.models.Player;

import java.util.Comparator;

public class PercentComparator implements Comparator {
    @Override
    public int compare(Object o1, Object o2) {
        Player p1 = (Player) o1;
        Player p2 = (Player) o2;

        if ((Double.valueOf(p1.getPercent())) == (Double.valueOf(p2.getPercent()))) {
            return 0;
        } else if ((Double.valueOf(p1.getPercent())) < (Double.valueOf(p2.getPercent()))) {
            return 1;
        } else if ((Double.valueOf(p1.getPercent())) > (Double.valueOf(p2.getPercent()))) {
            return -1;
        } else {
            return 0;
        }

    }
}
