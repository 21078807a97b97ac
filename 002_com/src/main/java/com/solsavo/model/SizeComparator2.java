/*
 * Orders nodes by getSize ascending, comparing the values rather than subtracting them, so large
 * long sizes cannot overflow.
 */
package com.solsavo.model;

import java.util.Comparator;

final class SizeComparator2 implements Comparator {
   @SuppressWarnings("unchecked")
   @Override
public final int compare(Object o1, Object o2) {
      final ModelNode2 node1 = (ModelNode2)o1;
      final ModelNode2 node2 = (ModelNode2)o2;

      final long node1size = node1.getSize();
      final long node2size = node2.getSize();
      if (node1size < node2size) {
         return -1;
      } else if (node1size == node2size) {
         return 0;
      } else {
         return 1;
      }
   }
}
