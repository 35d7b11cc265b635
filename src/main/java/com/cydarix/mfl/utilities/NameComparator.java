/*
 * Orders players by name with case-sensitive String.compareTo. Null arguments, null names and any
 * failure while casting compare as equal and never throw.
 */
package com.cydarix.mfl.utilities;

import com.cydarix.mfl.models.Player;

import java.util.Comparator;

public class NameComparator implements Comparator {
    @Override
    public int compare(Object a, Object b) {
        if (a == null) {
            return 0;
        }

        if (b == null) {
            return 0;
        }

        try {
            Player pa = (Player) a;
            Player pb = (Player) b;

            if (pa.getName() == null) {
                return 0;
            }

            if (pb.getName() == null) {
                return 0;
            }

            return pa.getName().compareTo(pb.getName());
        } catch (Exception e) {
            return 0;
        }
    }
}
