/*
 * Reacts to one column's visibility checkbox. Unchecking removes the column from the column model.
 * Checking adds it back and moves it just after the visible column with the nearest lower model
 * index.
 */
package com.solsavo.gui.lib.table;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

final class ColumnVisibilityListener implements ItemListener {
	
	private TableColumnModel columnModel;
	private TableColumn column;
	private ColumnHeaderPopupListener owner;
	
	ColumnVisibilityListener(final ColumnHeaderPopupListener owner, final TableColumnModel columnModel, final TableColumn column) {
		this.owner = owner;
		this.columnModel = columnModel;
		this.column = column;
	}
	
	@Override
	public final void itemStateChanged(final ItemEvent e) {
		if (e.getStateChange() == ItemEvent.SELECTED) {
			// addColumn appends at the last view index, so the loop below stops one short to skip
			// the re-added column itself.
			this.columnModel.addColumn(this.column);
			final int me = this.column.getModelIndex();
			// place the re-added column after the visible column with the nearest lower model index
			int insertAt = 0;
			int biggestModelIdx = -1;
			for (int ii = 0; ii < this.columnModel.getColumnCount() - 1; ii++) {
				final TableColumn otherCol = this.columnModel.getColumn(ii);
				final int otherIdx = otherCol.getModelIndex();
				if (otherIdx < me && otherIdx > biggestModelIdx) {
					biggestModelIdx = otherIdx;
					insertAt = ii + 1;
				}
			}
			
			final int ia = insertAt;
			// For visible model indexes [0,3], re-adding 2 gives [0,3,2]; column 0 is found at
			// view 0, so insertAt is 1 and the move gives [0,2,3]. With no lower index the column
			// goes first; a column that already belongs last is not moved.
			if (ia != this.columnModel.getColumnCount() - 1) {
				this.columnModel.moveColumn(this.columnModel.getColumnCount() - 1, ia);
			}
		} else {
			this.columnModel.removeColumn(this.column);
		}
	}
}
