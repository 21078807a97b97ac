/*
 * Orders model nodes by their earliest date, with a node whose date is null sorting before every
 * dated node.
 */
package com.solsavo.model;

import java.util.Date;

public final class EarliestDateSorter extends NodeSorter {
  public static final EarliestDateSorter INSTANCE  = new EarliestDateSorter();

  @Override
  protected final Object computeKey(final ModelNode2 n) {
    return n.getEarliestDate();
  }

  @Override
  protected final int compareKeys(final Object k1, final Object k2) {
    final Date x = (Date)k1;
    final Date y = (Date)k2;

    // The same reference, including both null, is a tie.
    if (x == y) return 0;
    if (x == null) return -1;
    if (y == null) return 1;
    return x.compareTo(y);
  }
}
