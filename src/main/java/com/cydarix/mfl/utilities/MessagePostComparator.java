/*
 * Orders message posts by post date in ascending natural order; passing anything other than a
 * MessagePost throws ClassCastException.
 */
package com.cydarix.mfl.utilities;

import com.cydarix.mfl.models.MessagePost;

import java.util.Comparator;

public class MessagePostComparator implements Comparator {
    @Override
    public int compare(Object a, Object b) {
        return ((MessagePost) a).getPostDate().compareTo(((MessagePost) b).getPostDate());
    }
}
