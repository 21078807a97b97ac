/*
 * Chart model that lists transactions in the reverse of the duration comparator's order, with no
 * footer rows. It records the longest total duration so that duration rows can scale against it.
 */
package com.solsavo.gui.transaction.chart;

import com.solsavo.model.TransactionRecord;
import com.solsavo.model.TransactionTimings;

import java.util.Collections;

public class ChartDurationTableModel extends AbstractChartTableModel implements com.solsavo.gui.lib.table.SizedTableModel
{
  long maxDuration;
  private static final String[] headers = { "#", "Resource", "Duration" };
  private static final Class<?>[] columnClasses = { Integer.class, TransactionRecord.class, ChartDurationRow.class };


  static long getDuration(final TransactionRecord tr)
  {
    return TransactionTimings.getTotalTime(tr, Long.valueOf(0L));
  }


  public ChartDurationTableModel()
  {
    super(headers, columnClasses, 0);
  }


  @Override
  protected ChartRow info(final TransactionRecord tr)
  {
    ChartDurationRow cdr = new ChartDurationRow(this);
    cdr.loadTransaction(tr);
    return cdr;
  }


  @Override
  protected void update()
  {
    // Sorting and then reversing puts the comparator's highest entries first.
    Collections.sort(transactions, new DurationComparator());
    Collections.reverse(transactions);
    int i = 0;
    int rows = transactions.size();
    long maxLoad = 0L;
    for (; i < rows; ++i)
    {
      long len = getDuration(transactions.get(i));
      if (len > maxLoad)
      {
        maxLoad = len;
      }
    }
    // The longest total time among all rows; an empty list leaves it at 0, and for times of 3, 9
    // and 5 ms it becomes 9.
    maxDuration = maxLoad;
  }


  @Override
  protected Object getFooterValueAt(final int row, final int col)
  {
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


  /**
   * Extra width goes 20% to the Resource column and 80% to the Duration bar, none to the row
   * number.
   */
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
