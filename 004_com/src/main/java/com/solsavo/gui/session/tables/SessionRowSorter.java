/*
 * Row sorter that refuses to sort the ICON, INFO and NOTES columns, taking their TransactionField
 * ordinals as column indexes, and otherwise defers to TableRowSorter.
 */
package com.solsavo.gui.session.tables;

import javax.swing.table.TableModel;
import javax.swing.table.TableRowSorter;

public final class SessionRowSorter extends TableRowSorter<TableModel> {
	SessionRowSorter(SessionTable sessionTable, TableModel model) {
		super(model);
	}

	@Override
	public final boolean isSortable(int column) {
		return column != TransactionField.ICON.ordinal() &&
			column != TransactionField.INFO.ordinal() &&
			column != TransactionField.NOTES.ordinal() &&
			super.isSortable(column);
	}
}
