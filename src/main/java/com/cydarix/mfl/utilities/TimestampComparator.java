package com.cydarix.mfl.utilities;

import com.cydarix.mfl.models.OwnerActivity;

import java.util.Comparator;

/**
 * Sorts owner activities by their last activity time, newest first. Times that are missing or not
 * numeric compare as equal instead of throwing.
 */
public class TimestampComparator implements Comparator {
    @Override
    public int compare(Object a, Object b) {
        try {
            OwnerActivity o1 = (OwnerActivity) a;
            OwnerActivity o2 = (OwnerActivity) b;

            return Long.compare(Long.parseLong(o2.getLastActivity()), Long.parseLong(o1.getLastActivity()));
        } catch (Exception e) {
            return 0;
        }
    }
}
