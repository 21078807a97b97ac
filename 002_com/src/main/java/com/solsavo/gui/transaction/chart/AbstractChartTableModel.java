/*
 * Base table model for the chart tables, with one row per collected transaction plus a fixed
 * number of footer rows. view() gathers transactions from the source nodes, and the subclass's
 * update() then sorts them and computes its aggregates. getValueAt() reads under the same lock on
 * the list. Change events from watched transactions re-run view() on the stored source.
 */
package com.solsavo.gui.transaction.chart;

import com.solsavo.model.ModelEvent;
import com.solsavo.model.TransactionCollector;
import com.solsavo.model.TransactionRecord;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.swing.table.AbstractTableModel;

import org.eclipse.jdt.annotation.NonNull;

public abstract class AbstractChartTableModel extends AbstractTableModel implements
		com.solsavo.model.ModelListener {
	/**
	 * Stays null until the first view() call, and modelChanged() ignores events until then.
	 */
	protected com.solsavo.model.@NonNull ModelNode2[] source;
	protected final List<TransactionRecord> transactions = new ArrayList<>();
	private final String[] columnNames;
	private final Class<?>[] columnClasses;
	protected int footerRows;
	protected com.solsavo.lib.AbstractFormatter formatter = com.solsavo.lib.ConfiguredFormatter.current();

	public AbstractChartTableModel(final String[] columnNames, final Class<?>[] columnClasses, final int footerRows) {
		super();
		this.columnNames = columnNames;
		this.columnClasses = columnClasses;
		this.footerRows = footerRows;
	}

	public void view(final com.solsavo.model.@NonNull ModelNode2 @NonNull [] source) {
		synchronized (this.transactions) {
			// Listeners from the previous view are removed before the list is rebuilt, so stale
			// records stop triggering refreshes.
			final Iterator<TransactionRecord> iterator = this.transactions.iterator();
			while (iterator.hasNext()) {
				iterator.next().removeNodeListener(this);
			}
			this.source = source;
			this.transactions.clear();
			final TransactionCollector collector;
			(collector = new TransactionCollector(this.transactions)).collectAll(source);
			// Only a single-record source gets its descendants collected and watched. Listening
			// starts at index 1, so the first collected record itself is not watched by this loop.
			if (source.length == 1 && source[0] instanceof TransactionRecord) {
				collector.collectDescendants((TransactionRecord) source[0]);
				for (int n = 1; n < this.transactions.size(); ++n) {
					this.transactions.get(n).addNodeListener(this);
				}
			}
			// update() runs inside the lock, so readers never see the list unsorted or with stale
			// aggregates.
			this.update();
		}
		this.fireTableDataChanged();
	}

	protected abstract void update();

	protected abstract CellValue info(TransactionRecord p0);

	@Override
	public int getColumnCount() {
		return this.columnClasses.length;
	}

	@Override
	public Class<?> getColumnClass(final int n) {
		return this.columnClasses[n];
	}

	@Override
	public String getColumnName(final int n) {
		return this.columnNames[n];
	}

	@Override
	public int getRowCount() {
		return this.transactions.size() + this.footerRows;
	}

	public int getFooterRows() {
		return this.footerRows;
	}

	@Override
	public Object getValueAt(final int n, final int n2) {
		// Rows at or past the transaction count are footer rows; for example, with 5 transactions
		// row 5 is footer row 0. Column 0 shows the 1-based row number.
		if (n < 0) {
			return null;
		}
		synchronized (this.transactions) {
			if (n >= this.transactions.size()) {
				return this.getFooterValueAt(n - this.transactions.size(), n2);
			}
			final TransactionRecord transactionRecord = this.transactions.get(n);
			switch (n2) {
				case 0: {
					return n + 1;
				}
				case 1: {
					return transactionRecord;
				}
				case 2: {
					return this.info(transactionRecord);
				}
				default: {
					return transactionRecord;
				}
			}
		}
	}

	protected abstract Object getFooterValueAt(final int p0, final int p1);

	@Override
	public void modelChildAdded(final ModelEvent modelEvent) {
		// Child add and remove events are not supported here and throw.
		throw new UnsupportedOperationException();
	}

	@Override
	public void modelChanged(final ModelEvent modelEvent) {
		final com.solsavo.model.@NonNull ModelNode2[] current;
		if ((current = this.source) != null) {
			this.view(current);
		}
	}

	@Override
	public void modelChildRemoved(final ModelEvent modelEvent) {
		throw new UnsupportedOperationException();
	}
}
