/*
 * Keeps an ExtensibleSessionSequenceTableModel in step with a session's sorted node list. The
 * insert, remove and update hooks receive a row index, and each fires the matching single-row
 * table event. The model is created in initialize, so the hooks and getSorter need initialize to
 * have run first. The class also serves as the TableSource for navigator tables.
 */
package com.solsavo.gui.session.tables;

import com.solsavo.gui.navigator.TableSource;
import com.solsavo.gui.session.sequence.AbstractSessionTreeSync;
import com.solsavo.gui.session.list.SelectionListener;
import com.solsavo.model.ModelNode2;
import com.solsavo.model.Session2;

import javax.swing.RowSorter;
import javax.swing.table.TableModel;
import javax.swing.table.TableRowSorter;

import lombok.Getter;

import org.eclipse.jdt.annotation.NonNull;

public final class SessionSequenceTable extends AbstractSessionTreeSync implements TableSource<ModelNode2> {
	@Getter private ExtensibleSessionSequenceTableModel model;

	public SessionSequenceTable(@NonNull Session2 s, SelectionListener parent) {
		super(s, parent);
	}

	@Override
	protected final void initialize() {
		// The model keeps the sortedNodes list itself, so the row indexes given to the hooks are
		// model rows.
		model = new ExtensibleSessionSequenceTableModel(sortedNodes);
	}

	@Override
	protected final void onNodeInserted(ModelNode2 node, int rowIndex) {
		model.fireTableRowsInserted(rowIndex, rowIndex);
	}

	@Override
	protected final void onNodeRemoved(int rowIndex) {
		model.fireTableRowsDeleted(rowIndex, rowIndex);
	}

	@Override
	public final RowSorter<? extends TableModel> getSorter() {
		// A new sorter is built on each call. The icon, info and notes columns are made unsortable
		// by TransactionField ordinal, which matches the model column because the model's columns
		// are TransactionField.values() in order.
		final TableRowSorter<ExtensibleSessionSequenceTableModel> sorter = new TableRowSorter<ExtensibleSessionSequenceTableModel>(model);
		sorter.setSortable(TransactionField.ICON.ordinal(), false);
		sorter.setSortable(TransactionField.INFO.ordinal(), false);
		sorter.setSortable(TransactionField.NOTES.ordinal(), false);
		return sorter;
	}

	@Override
	protected final void onNodeUpdated(int rowIndex) {
		model.fireTableRowsUpdated(rowIndex, rowIndex);
	}

	@Override
	public final int rowOf(ModelNode2 node) {
		return indexOfNode(node);
	}
}
