/*
 * Builds the tooltip for one item of a time-period series. It shows the series key, the period's
 * start, end and length, then a byte count and a percentage both derived from the item's value.
 * The builder is shared and reset on every call.
 */
package com.solsavo.gui.transaction.chart;

import com.solsavo.lib.AbstractFormatter;

import java.text.NumberFormat;

import org.jfree.chart.labels.XYToolTipGenerator;
import org.jfree.data.time.TimePeriod;
import org.jfree.data.time.TimePeriodValues;
import org.jfree.data.time.TimePeriodValuesCollection;
import org.jfree.data.xy.XYDataset;

final class TimelineTooltipGenerator implements XYToolTipGenerator {

    private StringBuilder builder;
    private AbstractFormatter formatter;
    private NumberFormat percentFormat;

    TimelineTooltipGenerator(AbstractFormatter formatter, NumberFormat percentFormat) {
        this.formatter = formatter;
        this.percentFormat = percentFormat;
        builder = new StringBuilder();
    }

    public final String generateToolTip(XYDataset data, int series, int item) {

        builder.setLength(0);

        // The dataset must be a TimePeriodValuesCollection, or the cast throws ClassCastException.
        TimePeriodValuesCollection z = (TimePeriodValuesCollection) data;
        TimePeriodValues v = z.getSeries(series);
        builder.append((Object) v.getKey());
        builder.append(':').append(' ');

        TimePeriod p = v.getTimePeriod(item);

        long x1 = p.getStart().getTime();
        long x2 = p.getEnd().getTime();
        double value = v.getValue(item).doubleValue();

        // The period end is treated as inclusive, hence the added millisecond. For a period from
        // 1000 to 1499 with value 2000, the length is 500 and the result is 500 * 2000 / 1000 =
        // 1000.
        long v2 = (long) ((x2 + 1L - x1) * value / 1000.0);

        formatter.appendDuration(builder, x1);

        builder.append(" - ");

        formatter.appendDuration(builder, x2 + 1);

        builder.append(" (");

        formatter.appendDuration(builder, (x2 + 1) - x1);

        builder.append(") ");

        builder.append(formatter.formatBytes(v2));

        builder.append(" (");
        builder.append(percentFormat.format(value));
        builder.append(")");

        return builder.toString();
    }
}
