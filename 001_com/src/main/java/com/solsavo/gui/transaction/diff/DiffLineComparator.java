/*
 * Compares two diff nodes for sorting: identical references, including two nulls, are equal, and a
 * null node sorts first. Nodes of equal depth are compared by their node object, using its own
 * compareTo when it is Comparable and otherwise its toString text. Only when that ties are the
 * values arrays compared element by element.
 */
package com.solsavo.gui.transaction.diff;

import java.util.Comparator;

// Orders diff nodes by depth, then by node, then by their column values
public final class DiffLineComparator implements Comparator {
    @Override
    public int compare(final Object o1, final Object o2) {
        final DiffNode dn1 = (DiffNode) o1;
        final DiffNode dn2 = (DiffNode) o2;
        // A single reference check covers both nodes being null and a node compared with itself,
        // which reach the final return 0.
        if (dn1 != dn2) {
            if (dn1 == null) {
                return -1;
            } else if (dn2 == null) {
                return 1;
            } else {
                // Shallower nodes come first: depth 1 against depth 3 returns -1 without looking
                // further.
                if (dn1.depth < dn2.depth) {
                    return -1;
                } else if (dn1.depth > dn2.depth) {
                    return 1;
                } else {
                    if (dn1.node != dn2.node) {
                        if (dn1.node instanceof Comparable) {
                            int res;
                            if ((res = ((Comparable) dn1.node).compareTo(dn2.node)) != 0) {
                                return res;
                            }
                        } else {
                            int res;
                            if ((res = compareStrings(dn1.node.toString(), dn2.node.toString())) != 0) {
                                return res;
                            }
                        }
                    }
                    int res;
                    // Columns are walked by the length of the first node's values; the first
                    // column that differs decides, and a null value sorts before a non-null one.
                    for (int i = 0; i < dn1.values.length; i++) {
                        final Object value1 = dn1.values[i];
                        final Object value2 = dn2.values[i];
                        if (value1 != value2) {
                            if (value1 == null) {
                                return -1;
                            } else if (value2 == null) {
                                return 1;
                            } else {
                                if (value1 instanceof Comparable) {
                                    if ((res = ((Comparable) value1).compareTo(value2)) != 0) {
                                        return res;
                                    }
                                } else {
                                    if ((res = compareStrings(value1.toString(), value2.toString())) != 0) {
                                        return res;
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        return 0;
    }

    /**
     * Orders null strings first; two non-null strings fall through to lexicographic
     * String.compareTo, so "a" against "b" gives a negative result.
     */
    private static int compareStrings(final String string1, final String string2) {
        if (string1 == string2) {
            return 0;
        } else if (string1 == null) {
            return -1;
        } else if (string2 == null) {
            return 1;
        } else {
            return string1.compareTo(string2);
        }
    }
}
