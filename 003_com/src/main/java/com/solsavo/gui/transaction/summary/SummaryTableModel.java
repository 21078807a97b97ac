/*
 * Table model behind the transaction summary. view flattens the given nodes into a list of
 * TransactionRecord rows, precomputes byte and time totals, and appends three footer rows that
 * getValueAt serves from those cached totals. view, clear and getValueAt synchronize on the row
 * list while they read or rebuild it. When a single TransactionRecord is viewed, its collected
 * records get this model as a listener, and modelChanged rebuilds everything from the stored
 * source. Column sizing hints come from referenceValue and growWeight.
 */
package com.solsavo.gui.transaction.summary;

import com.solsavo.gui.lib.LongWrapper;
import com.solsavo.gui.lib.table.SizedTableModel;
import com.solsavo.gui.lib.table.ColumnSizing;
import com.solsavo.model.ModelEvent;
import com.solsavo.model.ModelListener;
import com.solsavo.model.ModelNode2;
import com.solsavo.model.TransactionRecord;
import com.solsavo.model.TransactionCollector;
import com.xk72.proxy.lib.ContentTypeUtils;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import javax.swing.table.AbstractTableModel;

public class SummaryTableModel extends AbstractTableModel implements SizedTableModel, ColumnSizing, ModelListener {
    /**
     * Rows in display order, guarded by synchronizing on the list itself.
     */
    private final List<TransactionRecord> transactions = new ArrayList<>();
    /**
     * The last array passed to view, kept so modelChanged can rebuild from it. It is null after
     * clear.
     */
    private ModelNode2[] source;
    /**
     * Number of data rows as of the last rebuild. Rows at or past this index are footers, and the
     * unregister loops use it to walk the previously viewed records.
     */
    private int size;
    private long totalHeaderBytes;
    private long totalBodyBytes;
    /**
     * Sum of each record's own end minus start in milliseconds. Only records that have both times
     * are counted.
     */
    private long totalTimes;
    /**
     * Span in milliseconds from the earliest start to the latest end over all rows, or 0 when
     * either bound is missing.
     */
    private long duration;

    private static final String[] columnNames = {"#", "Resource", "Host", "Code", "Mime Type", "Header", "Body", "Time"};
    /**
     * Indexed by model column, in the same order as columnNames and the getValueAt switch.
     */
    private static final Class<?>[] columnClasses = {Integer.class, TransactionRecord.class, String.class, Integer.class, String.class, LongWrapper.class, LongWrapper.class, Duration.class};

    public void view(ModelNode2[] source) {
        synchronized (transactions) {
            // unregister and clear
            for (int i = 0; i < size; i++) {
                // Listeners are detached from the previous records, counted by the old size,
                // before the list is replaced.
                transactions.get(i).removeListener(this);
            }
            this.source = source;
            transactions.clear();
            // collect descendants
            final TransactionCollector collector = new TransactionCollector(transactions);
            // The collector appends the records found under the source nodes into transactions.
            collector.addAll(source);
            // Descendants are collected and listened to only when the source is a single
            // TransactionRecord. Registration starts at index 1, so the first collected entry
            // gets no listener.
            if (source.length == 1 && source[0] instanceof TransactionRecord resource) {
                collector.addDescendants(resource);
                // register
                for (int i = 1; i < transactions.size(); i++) {
                    transactions.get(i).addListener(this);
                }
            }
            // set vars
            size = transactions.size();
            totalHeaderBytes = 0;
            totalBodyBytes = 0;
            totalTimes = 0;
            // Worked example: A runs 0–100 ms and B runs 50–300 ms. totalTimes is then 100 + 250 =
            // 350, while duration is 300 − 0 = 300, because overlapping requests make the span
            // shorter than the sum.
            Date minStart = null, maxEnd = null;
            for (int i = 0; i < size; i++) {
                TransactionRecord resource = transactions.get(i);
                totalHeaderBytes += resource.getResponseHeaderSize();
                totalBodyBytes += resource.getResponseSize();
                // The earliest start and the latest end are tracked independently, so a record
                // with only one of the two times still widens the span.
                if (resource.getStartTime() != null && (minStart == null || resource.getStartTime().before(minStart))) {
                    minStart = resource.getStartTime();
                }
                if (resource.getEndTime() != null && (maxEnd == null || resource.getEndTime().after(maxEnd))) {
                    maxEnd = resource.getEndTime();
                }
                if (resource.getEndTime() != null && resource.getStartTime() != null) {
                    totalTimes += resource.getEndTime().getTime() - resource.getStartTime().getTime();
                }
            }
            if (maxEnd != null && minStart != null) {
                duration = maxEnd.getTime() - minStart.getTime();
            } else {
                duration = 0L;
            }
        }
        // Fired after the rebuild completes, so listeners read the new size and totals.
        fireTableDataChanged();
    }

    /**
     * Also drops the source, so a later modelChanged has nothing stored to rebuild from. Totals
     * reset, so the footers show zero values.
     */
    public void clear() {
        source = null;
        synchronized (transactions) {
            for (int i = 0; i < size; i++) {
                transactions.get(i).removeListener(this);
            }
            transactions.clear();
        }
        size = 0;
        totalTimes = 0;
        totalHeaderBytes = 0;
        totalBodyBytes = 0;
        duration = 0;
        fireTableDataChanged();
    }

    @Override
    public Class<?> getColumnClass(final int columnIndex) {
        return columnClasses[columnIndex];
    }

    @Override
    public Object getValueAt(final int rowIndex, final int columnIndex) {
        synchronized (transactions) {
            // Footers: with size 4, row 4 is Total, row 5 is Grand Total and row 6 is Duration.
            // Footer cells not listed in a switch, and any row beyond these, fall through to null.
            if (rowIndex >= size) {
                if (rowIndex == size) {
                    switch (columnIndex) {
                        case 1:
                            return "Total";
                        case 5:
                            return LongWrapper.of(totalHeaderBytes);
                        case 6:
                            return LongWrapper.of(totalBodyBytes);
                        case 7:
                            return Duration.ofMillis(totalTimes);
                    }
                } else if (rowIndex == size + 1) {
                    switch (columnIndex) {
                        case 1:
                            return "Grand Total";
                        case 6:
                            // Grand Total puts header plus body bytes in the Body column, e.g.
                            // 1,000 + 100,000 = 101,000.
                            return LongWrapper.of(totalHeaderBytes + totalBodyBytes);
                    }
                } else if (rowIndex == size + 2) {
                    switch (columnIndex) {
                        case 1:
                            return "Duration";
                        case 7:
                            return Duration.ofMillis(duration);
                    }
                }
                return null;
            }

            final TransactionRecord transaction = transactions.get(rowIndex);
            switch (columnIndex) {
                // Index -1 hands callers the row's record directly, the same value column 1
                // returns.
                case -1:
                    return transaction;
                case 1:
                    return transaction;
                case 0:
                    // Row numbers are 1-based.
                    return rowIndex + 1;
                case 2:
                    // A port of -1 is treated as none, so only the host is shown.
                    if (transaction.getPort() != -1) {
                        return transaction.getHost() + ":" + transaction.getPort();
                    } else {
                        return transaction.getHost();
                    }
                case 3:
                    // A status of -1 gives null, leaving the cell blank instead of showing -1.
                    if (transaction.getResponseStatus2() != -1) {
                        return transaction.getResponseStatus2();
                    } else {
                        return null;
                    }
                case 4:
                    if (transaction.getResponseHeader() != null) {
                        return ContentTypeUtils.getMediaType(transaction.getResponseHeader());
                    } else {
                        return null;
                    }
                case 5:
                    if (transaction.getResponseHeader() != null) {
                        return LongWrapper.of(transaction.getResponseHeaderSize());
                    } else {
                        return null;
                    }
                case 6:
                    // Size is reported only when a body exists. Otherwise the cell stays blank,
                    // while the Total row still adds getResponseSize for every record.
                    if (transaction.hasResponseBody()) {
                        return LongWrapper.of(transaction.getResponseSize());
                    } else {
                        return null;
                    }
                case 7:
                    if (transaction.getEndTime() != null && transaction.getStartTime() != null) {
                        return Duration.ofMillis(transaction.getEndTime().getTime() - transaction.getStartTime().getTime());
                    } else {
                        return null;
                    }
            }
            return null;
        }
    }

    @Override
    public int getRowCount() {
        // Footer rows are always counted, so an empty model still has 3 rows: Total, Grand Total
        // and Duration.
        return size + getFooterRows();
    }

    @Override
    public int getColumnCount() {
        return columnNames.length;
    }

    @Override
    public String getColumnName(final int columnIndex) {
        return columnNames[columnIndex];
    }

    public int getFooterRows() {
        return 3;
    }

    // ModelListener
    @Override
    public void modelChildAdded(final ModelEvent event) {
        // Child add and remove events are rejected with an exception. Only modelChanged is
        // handled.
        throw new UnsupportedOperationException();
    }

    @Override
    public void modelChanged(final ModelEvent event) {
        // Re-runs view on the stored source, which recomputes the totals and re-registers
        // listeners.
        view(source);
    }

    @Override
    public void modelChildRemoved(final ModelEvent event) {
        throw new UnsupportedOperationException();
    }

    //SizedTableModel
    @Override
    public Object referenceValue(final int column) {
        // Representative values per model column for the sizing contract. Column 1 and unknown
        // columns give null.
        switch (column) {
            case 1:
                return null;
            case 2:
                return "www.example.com";
            case 7:
                return Duration.ofMillis(100);
            case 4:
                return "application/json";
            case 5:
                return LongWrapper.of(1000);
            case 6:
                return LongWrapper.of(100000);
            case 3:
                return 200;
            case 0:
                return 100;
        }
        return null;
    }

    // ColumnSizing
    @Override
    public Integer preferredWidth(final int column) {
        return null; // default behavior
    }

    @Override
    public float growWeight(final int column) {
        // Extra width goes to Resource first, then Host, then Mime Type. Every other column gets
        // none.
        switch (column) {
            case 4:
                return 0.5f;
            case 1:
                return 1f;
            case 2:
                return 0.8f;
        }
        return 0f;
    }

}
