/*
 * Lists four summary statistic kinds: minimum, maximum, total and completed.
 */
package com.solsavo.gui.transaction.lib;

public enum SummaryDimension {
   MIN,
   MAX,
   TOTAL,
   COMPLETED;
}
