/*
 * Singleton comparator that orders model nodes by name without regard to case. It uses the host
 * name for host nodes and toString for all other nodes.
 */
package com.solsavo.model;

import java.util.Comparator;

public final class NameComparator
        implements Comparator {

    public static final NameComparator INSTANCE = new NameComparator();

    private NameComparator() {
    }

    @Override
    public final int compare(Object a, Object b) {
        ModelNode2 n1 = (ModelNode2) a;
        ModelNode2 n2 = (ModelNode2) b;
        // A null node gets a null name; null names sort before any name, and two null names
        // compare equal.
        String s1 = n1 != null ? n1.toString() : null;
        String s2 = n2 != null ? n2.toString() : null;

        if (n1 instanceof Host2) {
            s1 = ((Host2) n1).getHost();
        }
        if (n2 instanceof Host2) {
            s2 = ((Host2) n2).getHost();
        }

        if (s1 == null && s2 == null) {
            return 0;
        } else if (s1 == null) {
            return -1;
        } else if (s2 == null) {
            return 1;
        }
        return s1.compareToIgnoreCase(s2);
    }
}
