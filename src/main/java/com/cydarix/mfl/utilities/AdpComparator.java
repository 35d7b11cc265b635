/*
 * Sorts Player objects by getAveragePick() in ascending order, so a player at 12.5 comes before
 * one at 30.0.
 */
package com.cydarix.mfl.utilities;

import com.cydarix.mfl.models.Player;

import java.util.Comparator;

public class AdpComparator implements Comparator {

    @Override
    public int compare(Object obj1, Object obj2)
    {
        // Any argument that is not a Player makes these casts throw ClassCastException.
        Player p1 = (Player)obj1;
        Player p2 = (Player)obj2;

        if (Double.valueOf(p1.getAveragePick()) == Double.valueOf(p2.getAveragePick()))
            return 0;

        if (Double.valueOf(p1.getAveragePick()) < Double.valueOf(p2.getAveragePick()))
            return -1;

        if (Double.valueOf(p1.getAveragePick()) > Double.valueOf(p2.getAveragePick()))
            return 1;

        return 0;
    }
}
