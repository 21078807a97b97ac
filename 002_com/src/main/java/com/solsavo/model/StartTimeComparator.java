package com.solsavo.model;

import java.util.Comparator;
import java.util.Date;

/**
 * Orders siblings for the session tree: nodes without a date come first,
 * dated ones are sorted chronologically. When two siblings have the same date,
 * a transaction sorts before its child transaction.
 */
public final class StartTimeComparator implements Comparator {

  @Override
  public int compare(Object o1, Object o2) {
    int cmp;
    ModelNode2 n1 = (ModelNode2) o1;
    ModelNode2 n2 = (ModelNode2) o2;
    Date d1 = n1.getEarliestDate();
    Date d2 = n2.getEarliestDate();
    // Identity covers both-null. Equal but distinct Date objects reach compareTo and give 0.
    if (d1 == d2) {
      cmp = 0; // covers both-null and identity-equal
    } else if (d1 == null) {
      cmp = -1; // null dates first
    } else if (d2 == null) {
      cmp = 1;
    } else {
      cmp = d1.compareTo(d2);
    }
    if (cmp != 0) {
      return cmp;
    }
    // Same time -- take the transaction hierarchy into account.
    if (n1 instanceof TransactionRecord tx1 &&
        n2 instanceof TransactionRecord tx2) {
      // At equal dates, a transaction sorts before the transaction that is its parent.
      if (tx1.getParent2() == tx2) {
        cmp = -1;
      } else if (tx2.getParent2() == tx1) {
        cmp = 1;
      }
    }
    // Any other tie returns 0.
    return cmp;
  }

}
