package com.solsavo.gui.lib.table;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.Objects;

import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

final class ColumnToggleListener implements ItemListener {
	private TableColumnModel columnModel;
	private TableColumn column;

	ColumnToggleListener(ColumnChooser chooser, TableColumnModel columnModel, TableColumn column) {
		this.columnModel = columnModel;
		this.column = column;
		Objects.requireNonNull(chooser);
	}

	@Override
	public final void itemStateChanged(ItemEvent e) {
		// A re-shown column is added at the end, then moved to just after the visible column with
		// the highest lower model index, or to 0 if there is none. With model columns 0, 1, 3
		// visible, column 2 goes to view position 2.
		if (e.getStateChange() == ItemEvent.SELECTED) {
			// Column has been turned back on, so add it back in
			columnModel.addColumn(column);

			// Position where it should be placed in the TableColumnModel
			var maxModelIndex = -1;
			var tgtColumn = 0;

			// Of the remaining columns, the target column position should be before any that have a
			// higher model index.

			var myModelIndex = column.getModelIndex();

			// Note we've already got ourself added on, so we know there is always at least 1 column left
			// that we need to check
			for (var i = 0; i < columnModel.getColumnCount() - 1; i++) {
				var loopModelIndex = columnModel.getColumn(i).getModelIndex();

				if (loopModelIndex < myModelIndex) {

					if (loopModelIndex > maxModelIndex) {
						// This beats the current highest
						maxModelIndex = loopModelIndex;
						tgtColumn = i + 1;
					}
				}
			}

			// We will have moved ourself to the end, which is why we specifically only track columns before
			// us in the model

			// Move added column to correct location;
			if (tgtColumn != columnModel.getColumnCount() - 1) {
				columnModel.moveColumn(columnModel.getColumnCount() - 1, tgtColumn);
			}
		} else {
			// Remove column from view
			columnModel.removeColumn(column);
		}
	}
}
