/*
 * Reveal source for a table view. It supplies the table model, the row sorter and an object's
 * index.
 */
package com.solsavo.gui.navigator;

import com.solsavo.gui.session.tables.ExtensibleSessionSequenceTableModel;

import javax.swing.RowSorter;
import javax.swing.table.TableModel;

public interface TableRevealSource<T> extends RevealSource<T> {
	ExtensibleSessionSequenceTableModel getTableModel();

	RowSorter<? extends TableModel> getRowSorter();

	int indexOf(T object);
}
