/*
 * Orders dated items by date, and on a tie a transaction record whose parent transaction is the
 * other record sorts before it; any other tie compares as equal.
 */
package com.solsavo.model;

import java.util.Comparator;

public final class HierarchyComparator implements Comparator {

  @Override
  public int compare(Object o1, Object o2) {
    int cmp;
    // Arguments that are not DatedItem make these casts throw ClassCastException.
    DatedItem k1 = (DatedItem) o1;
    DatedItem k2 = (DatedItem) o2;
    if ((cmp = TransactionDateComparison.compareDates(k1, k2)) != 0) {
      return cmp;
    }
    if (k1 instanceof TransactionRecord k1a && k2 instanceof TransactionRecord k2a) {
      if (k1a.getParentTransaction() == k2a) {
        return -1;
      }
      if (k2a.getParentTransaction() == k1a) {
        return 1;
      }

    }
    return 0;
  }

}
