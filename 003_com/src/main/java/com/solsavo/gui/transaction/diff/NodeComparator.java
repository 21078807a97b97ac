/*
 * Orders flattened tree rows for the diff by depth, then node value, then each column value in
 * turn. Two rows compare as zero only when all of these do. Values that are not Comparable are
 * compared by their toString text.
 */
package com.solsavo.gui.transaction.diff;

import java.util.Comparator;

public final class NodeComparator implements Comparator {
    /**
     * Equal references, including two nulls, give 0, and null sorts before any string.
     */
    private static int compareStrings(String s1, String s2) {
        if (s1 != s2) {
            if (s1 == null) {
                return -1;
            } else if (s2 == null) {
                return 1;
            } else {
                return s1.compareTo(s2);
            }
        }
        return 0;
    }
    @Override
    @SuppressWarnings("unchecked")
    public final int compare(Object o1, Object o2) {
        final TreeTableRow row1 = (TreeTableRow)o1;
        final TreeTableRow row2 = (TreeTableRow)o2;
        if (row1 == row2) return 0;
        if (row1 == null) return -1;
        if (row2 == null) return 1;
        // Compare depth first
        if (row1.depth < row2.depth) return -1;
        if (row1.depth > row2.depth) return 1;
        // Values are compared only when they are different references; the Comparable branch
        // passes row2.value as is, so its class must accept that type.
        if (row1.value != row2.value) {
            if (row1.value instanceof Comparable) {
                int c = ((Comparable)row1.value).compareTo(row2.value);
                if (c != 0) return c;
            } else {
                int c = compareStrings(row1.value.toString(), row2.value.toString());
                if (c != 0) return c;
            }
        }
        // Columns are walked over row1's length, and the first non-zero result decides; a null
        // cell sorts first. Example: same depth and value with column 0 holding 3 against 5 gives
        // a negative result.
        for (int i = 0; i < row1.values.length; i++) {
            Object v1 = row1.values[i];
            Object v2 = row2.values[i];
            if (v1 != v2) {
                if (v1 == null) {
                    return -1;
                } else if (v2 == null) {
                    return 1;
                } else {
                    if (v1 instanceof Comparable) {
                        int c = ((Comparable)v1).compareTo(v2);
                        if (c != 0) return c;
                    } else {
                        int c = compareStrings(v1.toString(), v2.toString());
                        if (c != 0) return c;
                    }
                }
            }
        }
        return 0;
    }
}
