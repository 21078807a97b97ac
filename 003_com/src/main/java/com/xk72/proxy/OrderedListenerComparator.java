/*
 * Sorts listeners ascending by their declared order; any listener that is not an
 * OrderedProxyListener counts as Integer.MAX_VALUE and so sorts last.
 */
package com.xk72.proxy;

import java.util.Comparator;

final class OrderedListenerComparator implements Comparator {

   @Override
   public final int compare(Object o1, Object o2) {
      ProxyListener listener1 = (ProxyListener) o1;
      ProxyListener listener2 = (ProxyListener) o2;

      int order1 = Integer.MAX_VALUE;
      int order2 = Integer.MAX_VALUE;

      if (listener1 instanceof OrderedProxyListener) {
         order1 = ((OrderedProxyListener) listener1).getOrder();
      }

      if (listener2 instanceof OrderedProxyListener) {
         order2 = ((OrderedProxyListener) listener2).getOrder();
      }

      // Explicit comparison avoids the int overflow that subtracting Integer.MIN_VALUE from
      // Integer.MAX_VALUE would cause.
      if (order1 < order2) {
         return -1;
      } else if (order1 > order2) {
         return 1;
      }

      return 0;
   }
}
