/*
 * Singleton comparator that orders model nodes by name, ignoring case. It uses a host node's host
 * name instead of its string form, and null nodes or names sort first.
 */
package com.solsavo.model;

import java.util.Comparator;

public final class NameComparator implements Comparator {

    public static final NameComparator INSTANCE = new NameComparator();

    private NameComparator() { }

    @Override
    public final int compare(Object o1, Object o2) {
        // Arguments that are not ModelNode2 throw ClassCastException.
        var n1 = (ModelNode2) o1;
        var n2 = (ModelNode2) o2;
        var name1 = n1 != null ? n1.toString() : null;
        var name2 = n2 != null ? n2.toString() : null;
        // Host nodes compare on their host name
        if (n1 instanceof HostNode) {
            name1 = ((HostNode)n1).getHost();
        }
        if (n2 instanceof HostNode) {
            name2 = ((HostNode)n2).getHost();
        }
        if (name1 == null && name2 == null) {
            return 0;
        } else if (name1 == null) {
            return -1;
        } else if (name2 == null) {
            return 1;
        }
        // Names such as "api" and "API" compare as equal.
        return name1.compareToIgnoreCase(name2);
    }

}
