/*
 * Orders model nodes by end time, earliest first, with nodes whose end time is null placed before
 * all others.
 */
package com.solsavo.model;

import java.util.Comparator;
import java.util.Date;

final class EndTimeComparator implements Comparator {
  
  @Override
  public final int compare(final Object object1, final Object object2) {
    final ModelNode2 node1 = (ModelNode2) object1;
    final ModelNode2 node2 = (ModelNode2) object2;    
    final Date date1 = node1.getEndTime();
    final Date date2 = node2.getEndTime();  
    // Identity comparison treats two null end times as equal.
    if (date1 == date2) {
      return 0;
    } else if (date1 == null) {
      return -1;
    } else if (date2 == null) {
      return 1;
    } else {
      return date1.compareTo(date2);
    }
  }
  
}
