/*
 * Orders model nodes by start time, earliest first, with nodes whose start time is null placed
 * before all others.
 */
package com.solsavo.model;

import java.util.Comparator;
import java.util.Date;

public final class StartTimeComparator implements Comparator {
  
  @Override
  public final int compare(final Object object1, final Object object2) {
    final ModelNode2 node1 = (ModelNode2) object1;
    final ModelNode2 node2 = (ModelNode2) object2;
    final Date date1 = node1.getStartTime();
    final Date date2 = node2.getStartTime();  
    // Identity comparison treats two null start times as equal.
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
