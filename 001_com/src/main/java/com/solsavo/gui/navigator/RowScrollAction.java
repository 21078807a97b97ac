/*
 * Runnable that scrolls one row of a NavigatorJTable's inner table into view through MemoryJTable.
 */
package com.solsavo.gui.navigator;

import com.solsavo.gui.lib.table.MemoryJTable;

final class RowScrollAction implements Runnable {
	private NavigatorJTable table;
	private int row;

	RowScrollAction(NavigatorJTable table, int row) {
		this.table = table;
		this.row = row;
	}

	@Override
	public final void run() {
		((MemoryJTable) table.table).scrollRowToVisible(this.row);
	}
}
