package com.solsavo.model;

import java.util.Comparator;

/**
 * Raw comparator: both arguments must be DatedItem, or the casts throw ClassCastException.
 */
public final class TransactionDateComparator implements Comparator {

  @Override
  public final int compare(final Object left, final Object right) {
    return TransactionDateComparison.compareDates((DatedItem) left, (DatedItem) right);
  }

}
