package com.solsavo.gui.transaction.chart;

import com.solsavo.gui.lib.table.SizedTableModel;
import com.solsavo.model.HierarchyComparator;
import com.solsavo.model.TransactionRecord;

import java.util.Collections;
import java.util.Date;

import lombok.Generated;

public class ChartTimelineTableModel extends AbstractChartTableModel implements SizedTableModel
{
    Date minStart;
    @Generated
    public Date getMinStart() {
        return this.minStart;
    }
    
    @Generated
    public Date getMaxEnd() {
        return this.maxEnd;
    }
    
    Date maxEnd;
    private boolean active;
    private final StringBuilder buf;
    private static final String[] columnNames;
    private static final Class<?>[] columnClasses;
    
    public ChartTimelineTableModel() {
        super(ChartTimelineTableModel.columnNames, ChartTimelineTableModel.columnClasses, 1);
        this.buf = new StringBuilder();
    }
    
    @Override
    protected CellValue info(final TransactionRecord transactionRecord) {
        final TimelineCell timelineCell;
        (timelineCell = new TimelineCell(this)).setTransaction(transactionRecord);
        return timelineCell;
    }
    
    @Override
    protected void update() {
        Collections.sort(this.transactions, new HierarchyComparator());
        final int size = this.transactions.size();
        this.maxEnd = (this.minStart = null);
        boolean active = false;
        for (int i = 0; i < size; ++i) {
            final TransactionRecord transactionRecord = this.transactions.get(i);
            if (this.minStart == null || transactionRecord.getStartTime().before(this.minStart)) {
                this.minStart = transactionRecord.getStartTime();
            }
            if (transactionRecord.getEndTime() == null) {
                active = true;
            }
            else {
                if (this.maxEnd != null && !transactionRecord.getEndTime().after(this.maxEnd)) {
                    continue;
                }
                this.maxEnd = transactionRecord.getEndTime();
            }
        }
        // Unfinished transactions extend the timeline up to now.
        if (active) {
            this.maxEnd = new Date();
            this.active = true;
        }
        else {
            this.active = false;
        }
        if (this.minStart == null) {
            this.minStart = this.maxEnd;
        }
    }
    
    @Override
    protected Object getFooterValueAt(final int n, final int n2) {
        switch (n2) {
            case 1: {
                return "Total Duration";
            }
            case 2: {
                if (this.minStart != null && this.maxEnd != null) {
                    this.buf.setLength(0);
                    this.formatter.appendDuration(this.buf, this.maxEnd.getTime() - this.minStart.getTime());
                    if (this.active) {
                        this.buf.append("…");
                    }
                    return this.buf.toString();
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
        columnNames = new String[] { "#", "Resource", "Timeline" };
        columnClasses = new Class[] { Integer.class, TransactionRecord.class, TimelineCell.class };
    }
}
