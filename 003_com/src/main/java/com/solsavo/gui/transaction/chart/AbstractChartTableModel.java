/*
 * Base table model for chart tables. It gathers the transactions of the viewed nodes into a shared
 * list and lets a subclass sort and summarise them in update(). It serves each row as row number,
 * transaction and a subclass-built cell value, followed by footerRows rows that the subclass
 * fills. The transactions list doubles as the lock for both rebuilds and reads. Model-changed
 * events from watched transactions trigger a full rebuild through view().
 */
package com.solsavo.gui.transaction.chart;

import com.solsavo.lib.AbstractFormatter;
import com.solsavo.lib.ConfiguredFormatter;
import com.solsavo.model.ModelEvent;
import com.solsavo.model.ModelListener;
import com.solsavo.model.ModelNode2;
import com.solsavo.model.RecordedTransaction;
import com.solsavo.model.TransactionCollector;

import java.util.ArrayList;
import java.util.List;

import javax.swing.table.AbstractTableModel;

import org.eclipse.jdt.annotation.NonNull;

@SuppressWarnings("serial")
public abstract class AbstractChartTableModel extends AbstractTableModel implements ModelListener {
  /**
   * Nodes last passed to view(); this is null until the first call, which is why modelChanged
   * checks it before rebuilding.
   */
  protected @NonNull ModelNode2[] source;

  protected final List<RecordedTransaction> transactions = new ArrayList<RecordedTransaction>();
  private final String[] columnNames;
  private final Class<?>[] columnClasses;
  protected int footerRows;
  protected AbstractFormatter formatter = new ConfiguredFormatter();

  public AbstractChartTableModel(final String[] columnNames, final Class<?>[] columnClasses, final int footerRows) {
    this.columnNames = columnNames;
    this.columnClasses = columnClasses;
    this.footerRows = footerRows;
  }

  /**
   * Listeners are detached before the list is cleared so old transactions stop triggering
   * rebuilds. Only a single recorded-transaction source also pulls in its descendants and listens
   * to them, skipping the first collected entry. update() runs under the lock so sorting and
   * totals see a complete list, and the table event is fired after the lock is released.
   */
  public void view(final @NonNull ModelNode2 @NonNull [] source) {
    synchronized (transactions) {
      for (final RecordedTransaction transaction : transactions)
        transaction.removeListener(this);
      this.source = source;
      this.transactions.clear();
      final TransactionCollector collector = new TransactionCollector(transactions);
      collector.addAll(source);
      if (source.length == 1 && source[0] instanceof RecordedTransaction) {
        collector.addDescendants((RecordedTransaction) source[0]);
        for (int i = 1; i < transactions.size(); ++i)
          transactions.get(i).addListener(this);
      }
      update();
    }
    fireTableDataChanged();
  }

  protected abstract void update();

  protected abstract CellValue info(RecordedTransaction transaction);

  @Override
  public int getColumnCount() {
    return columnClasses.length;
  }

  @Override
  public Class<?> getColumnClass(final int columnIndex) {
    return columnClasses[columnIndex];
  }

  @Override
  public String getColumnName(final int columnIndex) {
    return columnNames[columnIndex];
  }

  @Override
  public int getRowCount() {
    return transactions.size() + footerRows;
  }

  public int getFooterRows() {
    return footerRows;
  }

  @Override
  public Object getValueAt(final int rowIndex, final int columnIndex) {
    if (rowIndex < 0)
      return null;

    final RecordedTransaction transaction;
    synchronized (transactions) {
      // A row at or past the transaction count is a footer row; with 3 transactions, row 3 becomes
      // footer row 0.
      if (rowIndex >= transactions.size())
        return getFooterValueAt(rowIndex - this.transactions.size(), columnIndex);

      transaction = transactions.get(rowIndex);
      switch (columnIndex) {
        case 0:
          return rowIndex + 1;
        case 1:
          return transaction;
        case 2:
          return info(transaction);
      }
      return transaction;
    }
  }

  protected abstract Object getFooterValueAt(int rowIndex, int columnIndex);

  @Override
  public void modelChildAdded(final ModelEvent event) {
    throw new UnsupportedOperationException();
  }

  @Override
  public void modelChanged(final ModelEvent event) {
    final @NonNull ModelNode2[] source = this.source;
    if (source != null)
      view(source);
  }

  @Override
  public void modelChildRemoved(final ModelEvent event) {
    throw new UnsupportedOperationException();
  }
}
