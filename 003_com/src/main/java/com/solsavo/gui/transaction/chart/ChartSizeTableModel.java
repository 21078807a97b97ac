/*
 * Chart model listing transactions in reverse SizeSorter order, with one footer row showing the
 * total. update() records the largest and the summed request byte counts, which ChartSizeRow cells
 * and the footer read.
 */
package com.solsavo.gui.transaction.chart;

import com.solsavo.gui.lib.table.SizedTableModel;
import com.solsavo.model.RecordedTransaction;

import java.util.Collections;

public class ChartSizeTableModel extends AbstractChartTableModel implements SizedTableModel {
  private static final String[] columnNames = {"#", "Resource", "Size"};
  private static final Class<?>[] columnClasses = {Integer.class, RecordedTransaction.class, ChartSizeRow.class};

  private long totalSize;
  long maxSize;
  private SizeSorter transactionSorter = new SizeSorter();

  public ChartSizeTableModel() {
    super(columnNames, columnClasses, 1);
  }

  @Override
  protected CellValue info(final RecordedTransaction transaction) {
    final ChartSizeRow row;
    (row = new ChartSizeRow(this)).setTransaction(transaction);
    return row;
  }

  @Override
  protected void update() {
    this.transactionSorter.sort(this.transactions);
    Collections.reverse(this.transactions);
    final int size = this.transactions.size();
    // Both figures restart at 0 on every rebuild; request sizes of 100, 400 and 250 give a maxSize
    // of 400 and a totalSize of 750.
    this.totalSize = (this.maxSize = 0L);
    for (int i = 0; i < size; ++i) {
      final long totalRequestBytes;
      if ((totalRequestBytes = this.transactions.get(i).getTotalRequestBytes()) > this.maxSize)
        this.maxSize = totalRequestBytes;
      this.totalSize += totalRequestBytes;
    }
  }

  @Override
  protected Object getFooterValueAt(final int rowIndex, final int columnIndex) {
    switch (columnIndex) {
      case 1:
        return "Total Size";
      case 2:
        // When the total is 0, including for an empty list, the footer shows null rather than a
        // formatted zero.
        return (this.totalSize != 0L) ? this.formatter.formatBytes(this.totalSize) : null;
    }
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
   * The resource column takes 20% of extra width, the size column 80%, and the row-number column
   * none.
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
