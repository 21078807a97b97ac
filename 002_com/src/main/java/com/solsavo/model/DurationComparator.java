package com.solsavo.model;

import java.util.Comparator;

/**
 * Orders nodes by duration ascending: the time from the earliest start to the latest end, 0 for a
 * node without dates. It compares rather than subtracts, so large long values cannot overflow.
 */
final class DurationComparator implements Comparator {
   @SuppressWarnings("unchecked")
   @Override
public final int compare(Object o1, Object o2) {
      final ModelNode2 node1 = (ModelNode2)o1;
      final ModelNode2 node2 = (ModelNode2)o2;

      final long node1duration = node1.getEarliestDate() != null
            ? node1.getLatestDate().getTime() - node1.getEarliestDate().getTime() : 0;
      final long node2duration = node2.getEarliestDate() != null
            ? node2.getLatestDate().getTime() - node2.getEarliestDate().getTime() : 0;
      if (node1duration < node2duration) {
         return -1;
      } else if (node1duration == node2duration) {
         return 0;
      } else {
         return 1;
      }
   }
}
