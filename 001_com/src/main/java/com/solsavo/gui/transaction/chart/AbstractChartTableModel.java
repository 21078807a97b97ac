/*
 * Base table model for charts that list every transaction under a set of model nodes, one per row,
 * followed by a fixed number of footer rows. view gathers the transactions and calls update so the
 * subclass can sort them and compute totals. It then notifies the table. A change to a watched
 * transaction reruns view with the same nodes.
 */
package com.solsavo.gui.transaction.chart;

import com.solsavo.model.ModelEvent;
import com.solsavo.model.ModelNode2;
import com.solsavo.model.TransactionRecord;
import com.solsavo.model.TransactionCollector;

import java.util.ArrayList;
import java.util.List;

import javax.swing.table.AbstractTableModel;

import org.eclipse.jdt.annotation.NonNull;

public abstract class AbstractChartTableModel extends AbstractTableModel implements com.solsavo.model.ModelListener
{
  /**
   * Holds the nodes last passed to view; it stays null until the first call, which modelChanged
   * checks for.
   */
  protected @NonNull ModelNode2[] source;
  /**
   * Holds the rows in display order; view and getValueAt both lock on this list before touching
   * it.
   */
  protected final List<TransactionRecord> transactions = new ArrayList<TransactionRecord>();
  private final String[] columnNames;
  private final Class<?>[] columnClasses;
  protected int footerRows;
  protected com.solsavo.lib.AbstractFormatter formatter = new com.solsavo.lib.ConfiguredFormatter();


  public AbstractChartTableModel(final String[] columnNames, final Class<?>[] columnClasses, final int footerRows)
  {
    this.columnNames = columnNames;
    this.columnClasses = columnClasses;
    this.footerRows = footerRows;
  }


  public void view(final @NonNull ModelNode2 @NonNull [] source)
  {
    // Listeners come off the old transactions before the list is cleared, so later changes to them
    // no longer trigger a rebuild.
    synchronized (transactions)
    {
      for (TransactionRecord transaction : transactions)
      {
        transaction.removeListener(this);
      }
      this.source = source;
      transactions.clear();

      TransactionCollector collector = new TransactionCollector(transactions);
      collector.collect(source);

      // When a single transaction is viewed, its descendants are added too. Listeners go on the
      // entries from index 1 onward, so changes to them rerun view.
      if ((source.length == 1) && (source[0] instanceof TransactionRecord))
      {
        TransactionRecord rex = (TransactionRecord)source[0];
        collector.collectDescendants(rex);
        for (int i = 1; i < transactions.size(); ++i)
        {
          transactions.get(i).addListener(this);
        }
      }
      update();
    }
    // This is fired outside the lock, once update has sorted the list and computed its totals.
    fireTableDataChanged();
  }


  protected abstract void update();

  protected abstract ChartRow info(TransactionRecord paramTransaction);

  @Override
  public int getColumnCount()
  {
    return columnClasses.length;
  }


  @Override
  public Class<?> getColumnClass(final int columnIndex)
  {
    return columnClasses[columnIndex];
  }


  @Override
  public String getColumnName(final int column)
  {
    return columnNames[column];
  }


  @Override
  public int getRowCount()
  {
    return transactions.size() + footerRows;
  }


  public int getFooterRows()
  {
    return footerRows;
  }


  @Override
  public Object getValueAt(final int row, final int column)
  {
    if (row < 0)
    {
      return null;
    }

    synchronized (transactions)
    {
      // Rows past the transactions go to the footer with a zero-based index; for example, with 5
      // transactions row 5 becomes footer row 0.
      if (row >= transactions.size())
      {
        return getFooterValueAt(row - transactions.size(), column);
      }

      TransactionRecord transaction = transactions.get(row);
      switch (column)
      {
        case 0:
          return row + 1;
        case 1:
          return transaction;
        case 2:
          return info(transaction);
        // Column indexes above 2 also return the transaction itself.
        default:
          return transaction;
      }
    }
  }


  protected abstract Object getFooterValueAt(int paramInt1, int paramInt2);


  @Override
  public void modelChildAdded(final ModelEvent event)
  {
    throw new UnsupportedOperationException();
  }


  @Override
  public void modelChanged(final ModelEvent event)
  {
      @NonNull ModelNode2[] source = this.source;
      if (source != null) {
        view(source);
      }
  }


  @Override
  public void modelChildRemoved(final ModelEvent event)
  {
    throw new UnsupportedOperationException();
  }
}
