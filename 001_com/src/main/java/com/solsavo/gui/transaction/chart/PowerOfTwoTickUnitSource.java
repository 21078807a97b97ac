/*
 * Supplies power-of-two tick sizes for a JFreeChart number axis, all formatted with the given
 * NumberFormat. The larger unit doubles the current size, and the ceiling unit rounds up to a
 * power of two.
 */
package com.solsavo.gui.transaction.chart;

import java.text.NumberFormat;

import org.jfree.chart.axis.NumberTickUnit;
import org.jfree.chart.axis.TickUnit;
import org.jfree.chart.axis.TickUnitSource;

final class PowerOfTwoTickUnitSource implements TickUnitSource {
    private NumberFormat numberFormat;

    PowerOfTwoTickUnitSource(NumberFormat numberFormat) {
        
        this.numberFormat = numberFormat;
    }

    public final TickUnit getLargerTickUnit(TickUnit tickUnit) {
        return new NumberTickUnit(tickUnit.getSize() * 2D, numberFormat);
    }

    public final TickUnit getCeilingTickUnit(TickUnit tickUnit) {
        return getCeilingTickUnit(tickUnit.getSize());
    }

    public final TickUnit getCeilingTickUnit(double d) {
        // smallest power of two not below d
        double size;
        // For d = 5 the loop tries 1, 2, 4 and stops at 8. Any d of 1 or less yields 1.
        for (size = 1; size < d; size *= 2);
        return new NumberTickUnit(size, numberFormat);
    }
}
