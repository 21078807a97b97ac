/*
 * Turns one transaction into a timeline bar in epoch milliseconds. The scale runs from the model's
 * earliest start to its latest end, and the bar runs from the record's timestamp to its end time.
 * Two marks hold when the request completed and when the response began. The label shows start and
 * end offsets from the origin, then the request, latency and response phases, the total time and
 * the total bytes. Rows sort by start time.
 */
package com.solsavo.gui.transaction.chart;

import com.solsavo.model.TransactionRecord;

public class TimelineRow extends ChartRow implements Comparable {

    private ChartTimelineTableModel timelineModel;

    private long totalBytes;

    public TimelineRow(ChartTimelineTableModel timelineModel) {
        this.timelineModel = timelineModel;
    }

    public final void load(TransactionRecord transaction) {

        origin = timelineModel.minStart.getTime();
        maximum = timelineModel.maxEnd.getTime();
        // A missing timestamp places the bar at the scale origin, so its start offset in the label
        // is zero.
        start = transaction.getTimestamp() != null ? transaction.getTimestamp()
                .getTime()
                : timelineModel.minStart.getTime();
        // marks[0] is request completion and marks[1] is response begin. A value of -1 means the
        // time is unknown, and getLabel then skips every phase that needs it.
        marks = new long[] {
                transaction.getRequestCompleteTime() != null ? transaction
                        .getRequestCompleteTime().getTime() : -1,
                transaction.getResponseBeginTime() != null ? transaction
                        .getResponseBeginTime().getTime() : -1 };

        if (transaction.getEndTime2() != null) {
            value = transaction.getEndTime2().getTime();
            openEnded = false;
        } else {
            // With no end time the bar stretches to the model's latest end and is flagged
            // open-ended, so the label shows an ellipsis instead of an end offset.
            value = timelineModel.maxEnd.getTime();
            openEnded = true;
        }

        totalBytes = transaction.getRequestHandshakeSize()
                + transaction.getRequestHeaderSize()
                + transaction.getRequestSize2()
                + transaction.getResponseHandshakeSize()
                + transaction.getResponseHeaderSize()
                + transaction.getResponseSize2();
    }

    @Override
    public String getLabel() {

        StringBuilder text = new StringBuilder();

        timelineModel.formatter.appendDuration(text, start - origin);

        if (!openEnded) {
            text.append(" - ");
            timelineModel.formatter.appendDuration(text, value - origin);
        } else {
            text.append(" - \u2026");
        }

        text.append("   ");
        // Example: start 1000, marks 1200 and 1500, and value 2000 give Request 200, Latency 300,
        // Response 500 and Total 1000 milliseconds.
        if (marks[0] != -1) {
            text.append(" Request: ");
            timelineModel.formatter.appendDuration(text, marks[0] - start);
            if (marks[1] != -1) {
                text.append(" Latency: ");
                timelineModel.formatter.appendDuration(text, marks[1]
                        - marks[0]);
            }
        }

        if (marks[1] != -1) {
            text.append(" Response: ");
            timelineModel.formatter
                    .appendDuration(text, value - marks[1]);
        }

        text.append(" Total: ");
        timelineModel.formatter.appendDuration(text, value - start);

        text.append(" / ");
        text.append(timelineModel.formatter.formatBytesCompact(totalBytes));

        return text.toString();
    }

    @Override
    public String getValueText() {
        return timelineModel.formatter.formatDuration(value - start);
    }

    @Override
    public int compareTo(Object o) {
        TimelineRow that = (TimelineRow) o;
        if (this.start > that.start)
            return 1;
        else if (this.start < that.start)
            return -1;
        else
            return 0;
    }

}
