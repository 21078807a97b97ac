/*
 * Turns one transaction into a bar that runs from zero up to its response size, scaled against the
 * size model's maxSize. Both the label and the value show compact byte counts, and rows sort by
 * size, smallest first.
 */
package com.solsavo.gui.transaction.chart;

import com.solsavo.model.TransactionRecord;

public class SizeRow extends ChartRow implements Comparable {

    private ChartSizeTableModel sizeModel;

    public SizeRow(ChartSizeTableModel sizeModel) {
        this.sizeModel = sizeModel;
    }

    public final void load(TransactionRecord transaction) {
        start = 0;
        value = transaction.getResponseSize();
        origin = 0;
        maximum = sizeModel.maxSize;
        // A record with no end time is flagged open-ended.
        openEnded = (transaction.getEndTime2() == null);
    }

    @Override
    public String getLabel() {
        StringBuffer text = new StringBuffer();
        text.append("Size ");
        text.append(sizeModel.formatter.formatBytesCompact(value));
        return text.toString();
    }

    @Override
    public String getValueText() {
        return sizeModel.formatter.formatBytesCompact(value);
    }

    @Override
    public int compareTo(Object o) {
        // The argument must be a SizeRow, or the cast throws ClassCastException.
        SizeRow that = (SizeRow) o;
        if (this.value > that.value)
            return 1;
        else if (this.value < that.value)
            return -1;
        else
            return 0;
    }
}
