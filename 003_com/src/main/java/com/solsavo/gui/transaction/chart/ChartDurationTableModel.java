/*
 * Chart model that lists transactions in reverse DurationSorter order and records the largest
 * duration, which each DurationCell built in info() can read from maxDuration through its model
 * reference. A duration is taken from TransactionTimings.timing with 0 as the second argument, and
 * the table has no footer rows.
 */
package com.solsavo.gui.transaction.chart;

import com.solsavo.gui.lib.table.SizedTableModel;
import com.solsavo.model.RecordedTransaction;
import com.solsavo.model.TransactionTimings;

import java.util.Collections;

public class ChartDurationTableModel extends AbstractChartTableModel implements SizedTableModel {
  private static final String[] columnNames = {"#", "Resource", "Duration"};
  private static final Class<?>[] columnClasses = {Integer.class, RecordedTransaction.class, DurationCell.class};
  long maxDuration;
  private DurationSorter transactionSorter = new DurationSorter();

  static long getDuration(final RecordedTransaction transaction) {
    return TransactionTimings.timing(transaction, 0L);
  }

  public ChartDurationTableModel() {
    super(columnNames, columnClasses, 0);
  }

  @Override
  protected CellValue info(final RecordedTransaction transaction) {
    final DurationCell cell;
    (cell = new DurationCell(this)).setTransaction(transaction);
    return cell;
  }

  @Override
  protected void update() {
    this.transactionSorter.sort(this.transactions);
    Collections.reverse(this.transactions);
    final int size = this.transactions.size();
    // maxDuration is reset before the scan, so an empty list leaves it at 0, while durations of 5,
    // 12 and 7 give 12.
    this.maxDuration = 0L;
    for (int i = 0; i < size; ++i) {
      final long duration;
      if ((duration = getDuration(this.transactions.get(i))) > this.maxDuration)
        this.maxDuration = duration;
    }
  }

  @Override
  protected Object getFooterValueAt(final int rowIndex, final int columnIndex) {
    return null;
  }

  @Override
  public Object referenceValue(final int columnIndex) {
    return null;
  }

  @Override
  public Integer preferredWidth(final int columnIndex) {
    return null;
  }

  /**
   * Extra width goes 20% to the resource column and 80% to the duration column; the row-number
   * column does not grow.
   */
  @Override
  public float growWeight(final int column) {
    if (column == 1)
      return 0.2f;
    if (column == 2)
      return 0.8f;
    return 0.0f;
  }
}
