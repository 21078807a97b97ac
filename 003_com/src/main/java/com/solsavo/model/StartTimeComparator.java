/*
 * Orders ModelNode2 values ascending by getEarliestDate(). Null dates sort first, and two null
 * dates compare as 0; START_TIME uses this comparator without a null-safe wrapper.
 */
package com.solsavo.model;

import java.util.Comparator;
import java.util.Date;

public final class StartTimeComparator implements Comparator {
    @Override
    public final int compare(Object o1, Object o2) {
        ModelNode2 node1 = (ModelNode2) o1;
        ModelNode2 node2 = (ModelNode2) o2;

        Date date1 = node1.getEarliestDate();
        Date date2 = node2.getEarliestDate();
        if (date1 == date2)
            return 0;
        if (date1 == null)
            return -1;
        if (date2 == null)
            return 1;
        return date1.compareTo(date2);
    }
}
