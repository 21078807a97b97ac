package com.solsavo.model;

import java.util.Comparator;

/**
 * Orders nodes by getDuration() ascending. It compares rather than subtracts, so large long values
 * cannot overflow.
 */
final class DurationComparator implements Comparator {
   @SuppressWarnings("unchecked")
   @Override
public final int compare(Object o1, Object o2) {
      final ModelNode2 node1 = (ModelNode2)o1;
      final ModelNode2 node2 = (ModelNode2)o2;

      final long node1duration = node1.getDuration();
      final long node2duration = node2.getDuration();
      if (node1duration < node2duration) {
         return -1;
      } else if (node1duration == node2duration) {
         return 0;
      } else {
         return 1;
      }
   }
}
