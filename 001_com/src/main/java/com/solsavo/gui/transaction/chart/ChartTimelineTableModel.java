/*
 * Chart model that orders transactions by date and finds the span from the earliest start to the
 * latest end. Timeline rows scale against that span, and the single footer row reports it as the
 * total duration. If any transaction is still open, the span runs to the current time and the
 * footer value ends with an ellipsis.
 */
package com.solsavo.gui.transaction.chart;

import com.solsavo.model.TransactionRecord;
import com.solsavo.model.TransactionDateComparator;

import java.util.Collections;
import java.util.Date;

import lombok.Getter;

public class ChartTimelineTableModel extends AbstractChartTableModel implements com.solsavo.gui.lib.table.SizedTableModel
{
  @Getter
  Date minStart;
  @Getter
  Date maxEnd;
  /**
   * Set by the last update when at least one transaction had no end time.
   */
  private boolean active;
  private final StringBuilder buf = new StringBuilder();
  private static final String[] headers = { "#", "Resource", "Timeline" };
  private static final Class<?>[] columnClasses = { Integer.class, TransactionRecord.class, TimelineRow.class };


  public ChartTimelineTableModel()
  {
    super(headers, columnClasses, 1);
  }


  @Override
  protected ChartRow info(final TransactionRecord tr)
  {
    TimelineRow tlr = new TimelineRow(this);
    tlr.load(tr);
    return tlr;
  }


  @Override
  protected void update()
  {
    Collections.sort(transactions, new TransactionDateComparator());

    int i = 0;
    int rows = transactions.size();
    Date minStart = null;
    Date maxEnd = null;
    boolean active = false;
    for (; i < rows; ++i)
    {
      TransactionRecord tr = transactions.get(i);
      if ((minStart == null) || (tr.getTimestamp().before(minStart)))
      {
        minStart = tr.getTimestamp();
      }

      // A transaction without an end time is still in progress
      if (tr.getEndTime2() == null)
      {
        active = true;
      }
      else if ((maxEnd == null) || (tr.getEndTime2().after(maxEnd)))
      {
        maxEnd = tr.getEndTime2();
      }
    }

    if (active)
    {
      // Open transactions stretch the span to now, so the span moves forward on each update while
      // any of them is running.
      maxEnd = new Date();
      this.active = true;
    }
    else
    {
      this.active = false;
    }
    // With no transactions both bounds stay null, and the footer's duration cell is then blank.
    if (minStart == null)
    {
      minStart = maxEnd;
    }
    this.minStart = minStart;
    this.maxEnd = maxEnd;
  }


  @Override
  protected Object getFooterValueAt(final int row, final int col)
  {
    switch (col)
    {
      case 1:
        return "Total Duration";
      case 2:
        if ((minStart == null) || (maxEnd == null))
        {
          return null;
        }
        buf.setLength(0);
        // The footer shows maxEnd minus minStart; for example, a start at 10.000 s and an end at
        // 12.500 s gives 2500 ms for the formatter.
        formatter.appendDuration(buf, maxEnd.getTime() - minStart.getTime());
        if (active)
        {
          buf.append("\u2026");
        }
        return buf.toString();
    }
    return null;
  }


  @Override
  public Object referenceValue(final int col)
  {
    return null;
  }


  @Override
  public Integer preferredWidth(final int col)
  {
    return null;
  }


  @Override
  public float growWeight(final int col)
  {
    if (col == 1)
    {
      return 0.2F;
    }
    return col == 2 ? 0.8F : 0.0F;
  }
}
