package com.solsavo.gui.session.tables;

import com.solsavo.gui.navigator.NavigableList;
import com.solsavo.gui.session.list.SelectionListener;
import com.solsavo.gui.session.list.SessionListModel;
import com.solsavo.model.ModelNode2;
import com.solsavo.model.Session2;

import javax.swing.RowSorter;
import javax.swing.table.TableModel;
import javax.swing.table.TableRowSorter;

import lombok.Generated;

import org.eclipse.jdt.annotation.NonNull;

public final class SessionSequenceTable extends SessionListModel implements NavigableList {

	private ExtensibleSessionSequenceTableModel tableModel;

	public SessionSequenceTable(@NonNull Session2 session, SelectionListener selectionListener) {
		super(session, selectionListener);
	}

	@Override
	protected final void initView() {
		tableModel = new ExtensibleSessionSequenceTableModel(items);
	}

	@Override
	protected final void itemInserted(ModelNode2 modelNode, int index) {
		tableModel.fireTableRowsInserted(index, index);
	}

	@Override
	protected final void itemRemoved(int index) {
		tableModel.fireTableRowsDeleted(index, index);
	}

	@Override
	public final RowSorter<? extends TableModel> getRowSorter() {
		TableRowSorter<ExtensibleSessionSequenceTableModel> rs = new TableRowSorter<>(tableModel);
		rs.setSortable(TransactionField.ICON.ordinal(), false);
		rs.setSortable(TransactionField.INFO.ordinal(), false);
		rs.setSortable(TransactionField.NOTES.ordinal(), false);
		return rs;
	}

	@Override
	protected final void itemUpdated(int index) {
		tableModel.fireTableRowsUpdated(index, index);
	}

	@Override
	public final int indexOf(Object modelNode) {
		return indexOf((ModelNode2) modelNode);
	}

	@Override
	@Generated
	public final ExtensibleSessionSequenceTableModel getTableModel() {
		return tableModel;
	}

}
