package com.solsavo.gui.transaction.chart;

import com.solsavo.gui.utils.TableUtils;

import javax.swing.table.TableModel;

/**
 * Three-column chart table. Its columns are laid out by TableUtils.autoSizeColumns.
 */
public class ChartJTable$ThreeCol extends ChartJTable {
	public ChartJTable$ThreeCol(final TableModel tableModel, final String s) {
		super(tableModel, s);
	}

	@Override
	protected void layoutColumns() {
		TableUtils.autoSizeColumns(this);
	}
}
