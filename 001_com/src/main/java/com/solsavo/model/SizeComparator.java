/*
 * Orders model nodes by ascending getSize, which for a plain node is the recursive sum over its
 * children.
 */
package com.solsavo.model;

import java.util.Comparator;

final class SizeComparator implements Comparator {
  
  @Override
  public final int compare(final Object object1, final Object object2) {
    final ModelNode2 node1 = (ModelNode2) object1;
    final ModelNode2 node2 = (ModelNode2) object2;    
    final long date1 = node1.getSize();
    final long date2 = node2.getSize();  
    // Returns -1, 0 or 1 by direct comparison rather than by subtracting the two longs.
    if (date1 < date2) {
      return -1;
    } else if (date1 == date2) {
      return 0;
    } else {
      return 1;
    }
  }
  
}
