/*
 * Chart model that orders transactions by start time and computes the span from the earliest start
 * to the latest end, which ChartTimelineRow cells read through the Lombok getters. A single footer
 * row shows that span as text. Any transaction without an end time counts as still running, so the
 * span is stretched to the current time and the footer text gets a trailing ellipsis.
 */
package com.solsavo.gui.transaction.chart;

import com.solsavo.gui.lib.table.SizedTableModel;
import com.solsavo.model.RecordedTransaction;
import com.solsavo.model.StartTimeComparator2;

import java.util.Collections;
import java.util.Date;

import lombok.Getter;

public class ChartTimelineTableModel extends AbstractChartTableModel implements SizedTableModel {
  private static final String[] columnNames = {"#", "Resource", "Timeline"};
  private static final Class<?>[] columnClasses = {Integer.class, RecordedTransaction.class, ChartTimelineRow.class};

  @Getter
  Date minStart;

  @Getter
  Date maxEnd;

  /**
   * Set by update() when some transaction had no end time; the footer reads it.
   */
  private boolean active;
  /**
   * Reused buffer for the footer text; it is cleared before each use.
   */
  private final StringBuilder buf = new StringBuilder();

  public ChartTimelineTableModel() {
    super(columnNames, columnClasses, 1);
  }

  @Override
  protected CellValue info(final RecordedTransaction transaction) {
    final ChartTimelineRow row;
    (row = new ChartTimelineRow(this)).setTransaction(transaction);
    return row;
  }

  @Override
  protected void update() {
    Collections.sort(this.transactions, new StartTimeComparator2());
    final int size = this.transactions.size();
    this.minStart = (this.maxEnd = null);
    boolean active = false;
    for (int i = 0; i < size; ++i) {
      final RecordedTransaction transaction = this.transactions.get(i);
      if (this.minStart == null || transaction.getStartTime().before(this.minStart))
        this.minStart = transaction.getStartTime();
      if (transaction.getEndTime() == null) {
        active = true;
      } else if (this.maxEnd == null || transaction.getEndTime().after(this.maxEnd))
        this.maxEnd = transaction.getEndTime();
    }
    // unfinished transactions extend the timeline up to now
    if (active) {
      this.maxEnd = new Date();
      this.active = true;
    } else {
      this.active = false;
    }
    // For an empty list both bounds end up null, so the footer returns null instead of a duration.
    if (this.minStart == null)
      this.minStart = this.maxEnd;
  }

  @Override
  protected Object getFooterValueAt(final int rowIndex, final int columnIndex) {
    switch (columnIndex) {
      case 1:
        return "Total Duration";
      case 2:
        if (this.minStart == null || this.maxEnd == null)
          return null;
        this.buf.setLength(0);
        // With minStart at 1000 ms and maxEnd at 4500 ms, the formatter receives a duration of
        // 3500 ms.
        this.formatter.appendDuration(this.buf, this.maxEnd.getTime() - this.minStart.getTime());
        if (this.active)
          this.buf.append("\u2026");
        return this.buf.toString();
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
    if (column == 1)
      return 0.2f;
    if (column == 2)
      return 0.8f;
    return 0.0f;
  }
}
