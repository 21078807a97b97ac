/*
 * Supplies JFreeChart axis tick units whose sizes grow by doubling, formatted with the given
 * number format.
 */
package com.solsavo.gui.transaction.chart;

import java.text.NumberFormat;

import org.jfree.chart.axis.NumberTickUnit;
import org.jfree.chart.axis.TickUnit;
import org.jfree.chart.axis.TickUnitSource;

final class ChartTickUnitSource implements TickUnitSource {

	private NumberFormat format;
	
	ChartTickUnitSource(NumberFormat format) {
		this.format = format;
	}
	
	/**
	 * Doubles the current size, which is not always the next power of two.
	 */
	public final TickUnit getLargerTickUnit(TickUnit unit) {
		return new NumberTickUnit(2 * unit.getSize(), this.format);
	}

	public final TickUnit getCeilingTickUnit(TickUnit unit) {
		return this.getCeilingTickUnit(unit.getSize());
    }

	/**
	 * Doubles from 1 until the value reaches size, so 5 gives 8, 8 stays 8, and any size up to 1
	 * gives 1.
	 */
	public final TickUnit getCeilingTickUnit(double size) {
		double s = 1;
		while (s < size) {
			s *= 2;
		}
		return new NumberTickUnit(s, this.format);
	}
	
}
