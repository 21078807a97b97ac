/*
 * Orders TypeStats by byte total, smallest first. The long totals are compared directly, not
 * subtracted, so large totals cannot overflow the int result.
 */
package com.solsavo.gui.transaction.chart;

import java.util.Comparator;

final class TypeTotalComparator implements Comparator {
    @Override
    public final int compare(final Object o1, final Object o2) {
        final TypeStats t1 = ((TypeStats) o1);
        final TypeStats t2 = ((TypeStats) o2);

        long c1 = t1.total;
        long c2 = t2.total;

        if (c1 < c2) {
            return -1;
        } else if (c1 > c2) {
            return 1;
        } else {
            return 0;
        }
    }
}
