/*
 * Chart model that orders transactions by each record's getDuration() value. update() records the
 * largest of these values in maxSize, which SizeCell can use for scaling, and their sum in
 * totalSize. One footer row shows the total.
 */
package com.solsavo.gui.transaction.chart;

import com.solsavo.gui.lib.table.SizedTableModel;
import com.solsavo.model.TransactionRecord;

import java.util.Collections;

public class ChartSizeTableModel extends AbstractChartTableModel implements SizedTableModel
{
    long maxSize;
    private long totalSize;
    private static final String[] columnNames;
    private static final Class<?>[] columnClasses;
    private SizeSorter transactionSorter;
    
    public ChartSizeTableModel() {
        super(ChartSizeTableModel.columnNames, ChartSizeTableModel.columnClasses, 1);
        this.transactionSorter = new SizeSorter();
    }
    
    @Override
    protected CellValue info(final TransactionRecord transactionRecord) {
        final SizeCell sizeCell;
        (sizeCell = new SizeCell(this)).setTransaction(transactionRecord);
        return sizeCell;
    }
    
    @Override
    protected void update() {
        // Sorting by SizeSorter and then reversing puts the rows in descending key order, since
        // the sorter compares keys ascending.
        this.transactionSorter.sort(this.transactions);
        Collections.reverse(this.transactions);
        final int size = this.transactions.size();
        this.totalSize = 0L;
        this.maxSize = 0L;
        // Values of 300 and 200 give maxSize 300 and totalSize 500. An empty list leaves both at
        // 0.
        for (int i = 0; i < size; ++i) {
            final long duration;
            if ((duration = this.transactions.get(i).getDuration()) > this.maxSize) {
                this.maxSize = duration;
            }
            this.totalSize += duration;
        }
    }
    
    @Override
    protected Object getFooterValueAt(final int n, final int n2) {
        switch (n2) {
            case 1: {
                return "Total Size";
            }
            case 2: {
                // A zero total leaves the footer value cell empty instead of formatting zero
                // bytes. Column 0 of the footer is always null.
                if (this.totalSize != 0L) {
                    return this.formatter.formatBytes(this.totalSize);
                }
                break;
            }
        }
        return null;
    }
    
    @Override
    public Object referenceValue(final int n) {
        return null;
    }
    
    @Override
    public Integer preferredWidth(final int n) {
        return null;
    }
    
    @Override
    public float growWeight(final int n) {
        if (n == 1) {
            return 0.2f;
        }
        if (n == 2) {
            return 0.8f;
        }
        return 0.0f;
    }
    
    static {
        // The names and classes arrays are parallel and must stay the same length, because
        // getColumnCount uses the classes array.
        columnNames = new String[] { "#", "Resource", "Size" };
        columnClasses = new Class[] { Integer.class, TransactionRecord.class, SizeCell.class };
    }
}
