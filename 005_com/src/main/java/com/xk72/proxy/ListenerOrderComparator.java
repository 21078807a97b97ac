/*
 * Sorts proxy listeners by ascending getOrder value; listeners that are not OrderedProxyListener
 * sort after every ordered listener whose value is below Integer.MAX_VALUE.
 */
package com.xk72.proxy;

import java.util.Comparator;

final class ListenerOrderComparator implements Comparator {

    @Override
    public final int compare(Object arg0, Object arg1) {
        // Any argument that is not a ProxyListener fails here with a ClassCastException.
        ProxyListener listener1 = (ProxyListener) arg0;
        ProxyListener listener2 = (ProxyListener) arg1;

        int order1 = Integer.MAX_VALUE;
        int order2 = Integer.MAX_VALUE;
        if (listener1 instanceof OrderedProxyListener) {
            order1 = ((OrderedProxyListener) listener1).getOrder();
        }
        if (listener2 instanceof OrderedProxyListener) {
            order2 = ((OrderedProxyListener) listener2).getOrder();
        }

        // Explicit comparisons avoid the overflow that subtraction would give, e.g. -2 minus
        // Integer.MAX_VALUE.
        if (order1 < order2) {
            return -1;
        }
        else if (order1 > order2) {
            return 1;
        }
        else {
            return 0;
        }
    }
}
