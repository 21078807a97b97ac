/*
 * Orders ProxyListener objects by OrderedProxyListener.getOrder(), ascending; listeners without an
 * order count as Integer.MAX_VALUE and sort last.
 */
package com.xk72.proxy;

import java.util.Comparator;

final class ListenerOrderComparator implements Comparator {

    @Override
    public final int compare(Object o1, Object o2) {
        ProxyListener obj1 = (ProxyListener) o1;
        ProxyListener obj2 = (ProxyListener) o2;

        // Unordered listeners tie with each other and with any order of Integer.MAX_VALUE.
        int p1 = Integer.MAX_VALUE;
        int p2 = Integer.MAX_VALUE;

        if (obj1 instanceof OrderedProxyListener) {
            p1 = ((OrderedProxyListener) obj1).getOrder();
        }
        if (obj2 instanceof OrderedProxyListener) {
            p2 = ((OrderedProxyListener) obj2).getOrder();
        }

        if (p1 < p2) return -1;
        if (p1 > p2) return 1;
        return 0;
    }
}
