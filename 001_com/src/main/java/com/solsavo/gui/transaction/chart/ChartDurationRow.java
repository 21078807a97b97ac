/*
 * Turns one transaction into a chart row whose bar runs from zero to the transaction's duration,
 * scaled against the longest duration that the owning table model holds, and orders rows by that
 * duration.
 */
package com.solsavo.gui.transaction.chart;

import com.solsavo.model.TransactionRecord;

public class ChartDurationRow extends ChartRow implements Comparable {

    private ChartDurationTableModel model;

    public ChartDurationRow(ChartDurationTableModel model) {
        this.model = model;
    }

    /**
     * The scale runs from origin 0 to model.maxDuration, read at load time, so the model must have
     * set that maximum first. For example, a duration of 250 against a maximum of 1000 fills a
     * quarter of the bar. A missing second end time marks the bar as open-ended.
     */
    public final void loadTransaction(TransactionRecord txn) {
        start = 0;
        value = ChartDurationTableModel.getDuration(txn);
        origin = 0;
        maximum = model.maxDuration;
        openEnded = txn.getEndTime2() == null;
    }

    @Override
    public final String getLabel() {
        StringBuffer buf = new StringBuffer();
        buf.append("Duration ");
        buf.append(model.formatter.formatDuration(value));
        return buf.toString();
    }

    @Override
    public final String getValueText() {
        return model.formatter.formatDuration(value);
    }

    @Override
    public int compareTo(Object o) {
        // Rows compare only by value, in ascending order. Because of the cast, the argument must
        // be a ChartDurationRow.
        ChartRow info = (ChartDurationRow)o;
        if (value > info.value) return 1;
        if (value < info.value) return -1;
        return 0;
    }

}
