package com.solsavo.gui.transaction.chart;

import com.solsavo.gui.utils.TableUtils;

import javax.swing.table.TableModel;

/**
 * Two-column chart table. Its columns are laid out by TableUtils.autoSizeColumns.
 */
public class ChartJTable$TwoCol extends ChartJTable {
	public ChartJTable$TwoCol(final TableModel tableModel, final String s) {
		super(tableModel, s);
	}

	@Override
	protected void layoutColumns() {
		TableUtils.autoSizeColumns(this);
	}
}
