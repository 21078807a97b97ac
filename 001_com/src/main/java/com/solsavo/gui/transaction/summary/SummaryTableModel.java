/*
 * Turns the selected model nodes into table rows, one per transaction, followed by three footer
 * rows of totals. view gathers records through TransactionCollector, then recomputes the response
 * header and body byte totals, the summed per-transaction times and the span from earliest request
 * to latest response, and fires a data change. The transactions list is the lock that keeps
 * getValueAt from reading during a rebuild. When one TransactionRecord is viewed, the model
 * listens to it and its descendants, and modelChanged rebuilds everything from the stored source.
 */
package com.solsavo.gui.transaction.summary;

import com.solsavo.gui.lib.LongKey;
import com.solsavo.gui.lib.table.ExtendedTableModel;
import com.solsavo.gui.lib.table.SizedTableModel;
import com.solsavo.model.ModelListener;
import com.solsavo.model.ModelEvent;
import com.solsavo.model.ModelNode2;
import com.solsavo.model.TransactionRecord;
import com.solsavo.model.TransactionCollector;
import com.xk72.proxy.lib.ContentTypeUtils;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import javax.swing.table.AbstractTableModel;

public class SummaryTableModel extends AbstractTableModel implements SizedTableModel, ExtendedTableModel, ModelListener {

	/**
	 * Rows in display order; also the lock object for view, clear and getValueAt.
	 */
	private final List<TransactionRecord> transactions = new ArrayList<>();
	/**
	 * Last nodes given to view, kept so modelChanged can rebuild from the same selection; null
	 * after clear.
	 */
	private ModelNode2[] source;
	/**
	 * Count of transaction rows cached from the list; the footer rows start at this index.
	 */
	private int size;
	private long totalHeaderBytes;
	private long totalBodyBytes;
	/**
	 * Sum of elapsed milliseconds of the records that have both a timestamp and an end time.
	 */
	private long totalTimes;
	/**
	 * Milliseconds from the earliest timestamp to the latest end time across all rows; 0 when
	 * either is missing.
	 */
	private long duration;

	public void view(ModelNode2[] source) {
		// Listeners are removed using the old size before the list is replaced, so records no
		// longer shown stop calling back.
		synchronized (transactions) {
			// remove listeners from the current transactions
			for(int i=0; i<size; i++)
				transactions.get(i).removeListener(this);

			// get the new selected transactions
			this.source = source;
			transactions.clear();
			TransactionCollector collector = new TransactionCollector(transactions);
			collector.collect(source);
			// Descendants are collected and listeners added only when the selection is one
			// TransactionRecord; every collected record then rebuilds the table through
			// modelChanged.
			if (source.length==1 && source[0] instanceof TransactionRecord) {
                collector.collectDescendants((TransactionRecord)source[0]);
                for (int i=0; i<transactions.size(); i++)
                    transactions.get(i).addListener(this);
            }
			// size is set only after collection finishes, while the lock is held, so getValueAt
			// never indexes a half-built list.
			size = transactions.size();
			totalHeaderBytes = 0;
			totalBodyBytes = 0;
			totalTimes = 0;
			Date earliestRequest = null;
			Date latestResponse = null;
			for (int i=0; i<size; i++) {
				TransactionRecord tx = transactions.get(i);
				totalHeaderBytes += tx.getResponseHeaderSize();
				totalBodyBytes += tx.getResponseSize2();
				if (tx.getTimestamp() != null && (earliestRequest == null || tx.getTimestamp().before(earliestRequest))) earliestRequest = tx.getTimestamp();
				if (tx.getEndTime2() != null && (latestResponse == null || tx.getEndTime2().after(latestResponse))) latestResponse = tx.getEndTime2();
				if (tx.getEndTime2() != null && tx.getTimestamp() != null) totalTimes += tx.getEndTime2().getTime() - tx.getTimestamp().getTime();
			}
			// With requests at 0 and 100 ms ending at 300 and 500 ms, totalTimes is 300+400=700 ms
			// while duration is 500 ms, so overlapping requests make totalTimes exceed duration.
			if (earliestRequest != null && latestResponse != null) {
				duration = latestResponse.getTime() - earliestRequest.getTime();
			} else {
				duration = 0;
			}
		}
		fireTableDataChanged();
	}

	/**
	 * Detaches listeners and zeroes every total; the three footer rows remain, so getRowCount
	 * becomes 3.
	 */
	public void clear() {
		source = null;
		synchronized (transactions) {
			for(int i=0; i<size; i++)
				transactions.get(i).removeListener(this);
			transactions.clear();
		}
		size = 0;
		totalTimes = 0;
		totalHeaderBytes = 0;
		totalBodyBytes = 0;
		duration = 0;
		fireTableDataChanged();
	}

	static private final String[] columnNames = new String[] {"#", "Resource", "Host", "Code", "Mime Type", "Header", "Body", "Time"};
	static private final Class<?>[] columnClasses = new Class<?>[] {Integer.class, TransactionRecord.class, String.class, Integer.class, String.class, LongKey.class, LongKey.class, Duration.class};

	@Override
	public Class<?> getColumnClass(int columnIndex) {
		return columnClasses[columnIndex];
	}

	@Override
	public Object getValueAt(int rowIndex, int columnIndex) {
		synchronized (transactions) {
			// Indexes size, size+1 and size+2 are the footers; any column without a case there,
			// and any higher row, gives null.
			if (rowIndex >= size) {
				if (rowIndex == size) {
					switch(columnIndex) {
						case 1: return "Total";
						case 5: return LongKey.fromLong(totalHeaderBytes);
						case 6: return LongKey.fromLong(totalBodyBytes);
						case 7: return Duration.ofMillis(totalTimes);
					}
				} else if (rowIndex == size+1) {
					switch(columnIndex) {
						case 1: return "Grand Total";
						// Grand Total puts header plus body bytes in the Body column; 1,200 header
						// and 48,000 body bytes give 49,200.
						case 6: return LongKey.fromLong(totalHeaderBytes + totalBodyBytes);
					}
				} else if (rowIndex == size+2) {
					switch(columnIndex) {
						case 1: return "Duration";
						case 7: return Duration.ofMillis(duration);
					}
				}
				return null;
			}
			final TransactionRecord tx = transactions.get(rowIndex);
			switch (columnIndex) {
				// Index -1 returns the record itself, separate from the displayed columns.
				case -1:
					return tx;
				case 0:
					return rowIndex+1;
				case 1:
					return tx;
				case 2:
					// Port -1 shows the host alone; port 8443 gives "host:8443".
					if (tx.getPort() != -1)
						return tx.getHost() + ":" + tx.getPort();
					return tx.getHost();
				case 3:
					// Status -1 leaves the cell empty rather than showing -1.
					if (tx.getHttpStatus() != -1) return tx.getHttpStatus();
					return null;
				case 4:
					if (tx.getResponseHeader() != null) return ContentTypeUtils.getMediaType(tx.getResponseHeader());
					return null;
				case 5:
					if (tx.getResponseHeader() != null) return LongKey.fromInteger(tx.getResponseHeaderSize());
					return null;
				case 6:
					// Depends on hasResponseBody, not on the size, so a record without a body gets
					// an empty cell.
					if (tx.hasResponseBody()) return LongKey.fromLong(tx.getResponseSize2());
					return null;
				case 7:
					if (tx.getEndTime2() != null && tx.getTimestamp() != null) return Duration.ofMillis(tx.getEndTime2().getTime() - tx.getTimestamp().getTime());
					return null;
			}
			return null;
		}
	}

	@Override
	public int getRowCount() {
		// Always three more than the transaction count, even with no transactions.
		return size + getFooterRows();
	}

	@Override
	public int getColumnCount() {
		return columnNames.length;
	}

	@Override
	public String getColumnName(int columnIndex) {
		return columnNames[columnIndex];
	}

	public int getFooterRows() {
		return 3;
	}

	@Override
	public void modelChildAdded(ModelEvent e) {
		throw new UnsupportedOperationException();
	}

	@Override
	public void modelChanged(ModelEvent e) {
		// Rebuilds the whole table from the stored source instead of updating one row.
		view(source);
	}

	@Override
	public void modelChildRemoved(ModelEvent e) {
		throw new UnsupportedOperationException();
	}
	
	@Override
	public Object referenceValue(int column) {
		switch (column) {
			case 0: return 100;
			case 1: return null;
			case 2: return "www.example.com";
			case 3: return 200;
			case 4: return "application/json";
			case 5: return LongKey.fromInteger(1000);
			case 6: return LongKey.fromInteger(100000);
			case 7: return Duration.ofMillis(100);
		}
		return null;
	}

	@Override
	public Integer preferredWidth(int column) {
		return null;
	}

	@Override
	public float growWeight(int column) {
		// Only Resource, Host and Mime Type take extra width, in the ratio 1 : 0.8 : 0.5; other
		// columns get 0.
		return switch (column) {
			case 1 -> 1f;
            case 2 -> 0.8f;
			case 4 -> 0.5f;
			default -> 0;
		};
	}
	
}
