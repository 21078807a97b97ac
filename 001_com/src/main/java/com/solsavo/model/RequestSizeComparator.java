/*
 * Orders model nodes by ascending request size; as a raw Comparator it casts both arguments to
 * ModelNode2, throwing ClassCastException otherwise.
 */
package com.solsavo.model;

import java.util.Comparator;

final class RequestSizeComparator implements Comparator {

  @Override
  public final int compare(final Object left, final Object right) {
    final ModelNode2 first = (ModelNode2) left;
    final ModelNode2 second = (ModelNode2) right;
    final long v1 = first.getRequestSize();
    final long v2 = second.getRequestSize();
    // Sizes 10 and 20 give -1 here; explicit comparison avoids the overflow that subtracting longs
    // could cause.
    if (v1 < v2) {
      return -1;
    } else if (v1 == v2) {
      return 0;
    } else {
      return 1;
    }
  }

}
