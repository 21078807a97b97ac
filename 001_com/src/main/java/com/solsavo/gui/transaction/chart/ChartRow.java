package com.solsavo.gui.transaction.chart;

/**
 * Shared bar data for chart rows: a bar runs from start to value on a scale from origin to
 * maximum.
 */
public abstract class ChartRow {

    public long start; // start of the bar
    public long value; // end of the bar
    public long origin; // lower bound of the scale
    public long[] marks; // intermediate times within the bar, -1 when absent
    public long maximum; // upper bound of the scale
    public boolean openEnded; // true when the end is not yet known

    /**
     * @return the main label for this row
     */
    public abstract String getLabel();

    /**
     * @return the value text for this row
     */
    public abstract String getValueText();


}
