package com.solsavo.model;

import java.util.Date;

/**
 * Compares two {@link DatedItem} instances by their {@link DatedItem#getTimestamp() timestamps}.
 */
public final class TransactionDateComparison {

  /**
   * Compares two {@link DatedItem} instances by their timestamps.
   * <p>
   * Null timestamps are considered less than non-null; two null timestamps are equal.
   *
   * @param left  the first record; never null.
   * @param right the second record; never null.
   * @return negative if {@code left} sorts before {@code right},
   *         zero if equal, positive otherwise.
   */
  public static int compareDates(final DatedItem left, final DatedItem right) {
    final Date d1 = left.getTimestamp();
    final Date d2 = right.getTimestamp();
    // True when both are null or both are the same instance.
    if (d1 == d2) {
      return 0;
    }
    if (d1 == null) {
      return -1;
    }
    if (d2 == null) {
      return 1;
    }
    // Date.compareTo orders by millisecond value.
    return d1.compareTo(d2);
  }

}
