/*
 * Chart model that lists transactions in the reverse of the metric comparator's order and adds one
 * footer row with the formatted total response size. update also keeps the largest single response
 * size, so that size rows can scale against it.
 */
package com.solsavo.gui.transaction.chart;

import com.solsavo.model.TransactionRecord;

import java.util.Collections;

public class ChartSizeTableModel extends AbstractChartTableModel implements com.solsavo.gui.lib.table.SizedTableModel
{
  private long totalSize;
  long maxSize;
  private static final String[] headers = { "#", "Resource", "Size" };
  private static final Class<?>[] columnClasses = { Integer.class, TransactionRecord.class, SizeRow.class };


  public ChartSizeTableModel()
  {
    super(headers, columnClasses, 1);
  }


  @Override
  protected ChartRow info(final TransactionRecord tr)
  {
    SizeRow usr = new SizeRow(this);
    usr.load(tr);
    return usr;
  }


  @Override
  protected void update()
  {
    Collections.sort(transactions, new MetricComparator());
    Collections.reverse(transactions);

    int i = 0;
    int rows = transactions.size();
    // Locals build the totals so the fields change only once the scan is finished; sizes of 100,
    // 300 and 50 give totalSize 450 and maxSize 300.
    long totalSize = 0L;
    long maxSize = 0L;
    for (; i < rows; ++i)
    {
      TransactionRecord tr = transactions.get(i);
      long len = tr.getResponseSize();
      if (len > maxSize)
      {
        maxSize = len;
      }
      totalSize += len;
    }

    this.totalSize = totalSize;
    this.maxSize = maxSize;
  }


  @Override
  protected Object getFooterValueAt(final int row, final int col)
  {
    switch (col)
    {
      case 1:
        return "Total Size";
      case 2:
        // A total of zero, which includes an empty list, leaves the cell blank instead of showing
        // zero bytes.
        return totalSize != 0L ? formatter.formatBytes(totalSize) : null;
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
