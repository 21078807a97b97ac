/*
 * Chart model that groups the viewed transactions by response media type and shows one row per
 * type with its share of response bytes, plus a total-size footer. update() fills a map of
 * ChartEntry accumulators, copies them into the types list, orders that list by
 * TimestampComparator reversed, and records the largest and summed byte counts that TypeStatCell
 * reads. Rows come from types instead of the inherited transaction list, so the row count and cell
 * values are overridden.
 */
package com.solsavo.gui.transaction.chart;

import com.solsavo.gui.lib.table.SizedTableModel;
import com.solsavo.model.TransactionRecord;
import com.xk72.proxy.Fields;
import com.xk72.proxy.lib.ContentTypeUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

public class ChartTypeTableModel extends AbstractChartTableModel implements SizedTableModel {
  private static final String[] columnNames = {"Type", "Size"};
  private static final Class<?>[] columnClasses = {String.class, TypeStatCell.class};
  /**
   * Starts empty so getRowCount and getValueAt work before the first view(); each update replaces
   * the whole list.
   */
  private List<ChartEntry> types;
  long totalSize;
  long maxSize;

  public ChartTypeTableModel() {
    super(columnNames, columnClasses, 1);
    this.types = Collections.emptyList();
  }

  @Override
  protected CellValue info(final TransactionRecord transaction) {
    return new TypeStatCell(this);
  }

  @Override
  protected void update() {
    final HashMap<String, ChartEntry> map = new HashMap<String, ChartEntry>();
    String mediaType;
    ChartEntry value;
    // group transactions by the media type of their response
    for (final TransactionRecord transaction : this.transactions) {
      final Fields responseHeader;
      // Transactions without a response header are left out of both the rows and the totals.
      if ((responseHeader = transaction.getResponseHeader()) == null)
        continue;
      // The first transaction of a media type creates its entry, and later ones add to that entry.
      if ((value = map.get(mediaType = ContentTypeUtils.getMediaType(responseHeader))) == null) {
        value = new ChartEntry(this, mediaType);
        map.put(mediaType, value);
      }
      // ChartEntry fields are reused: start accumulates response bytes and index counts
      // transactions.
      final long totalResponseBytes = transaction.getTotalResponseBytes();
      value.start += totalResponseBytes;
      ++value.index;
    }
    this.types = new ArrayList<ChartEntry>(map.values());
    Collections.sort(this.types, new TimestampComparator());
    Collections.reverse(this.types);
    final int size = this.types.size();
    this.maxSize = 0L;
    // Two types with 300 and 700 bytes give a maxSize of 700 and a totalSize of 1000.
    this.totalSize = 0L;
    for (int i = 0; i < size; ++i) {
      final long start;
      if ((start = this.types.get(i).start) > this.maxSize)
        this.maxSize = start;
      this.totalSize += start;
    }
  }

  @Override
  public int getRowCount() {
    return this.types.size() + this.footerRows;
  }

  @Override
  public Object getValueAt(final int rowIndex, final int columnIndex) {
    // Rows past the type count are footer rows; with 4 types, row 4 is footer row 0.
    if (rowIndex < this.types.size()) {
      final ChartEntry type = this.types.get(rowIndex);
      switch (columnIndex) {
        case 0:
          return type.label;
        case 1:
          // A new cell is built on each request, so it reflects the current maxSize.
          return new TypeStatCell(this).setType(type);
        default:
          return type;
      }
    } else {
      return this.getFooterValueAt(rowIndex - this.types.size(), columnIndex);
    }
  }

  @Override
  protected Object getFooterValueAt(final int rowIndex, final int columnIndex) {
    switch (columnIndex) {
      case 0:
        return "Total Size";
      case 1:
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

  @Override
  public float growWeight(final int column) {
    if (column == 0)
      return 0.2f;
    return 0.8f;
  }
}
