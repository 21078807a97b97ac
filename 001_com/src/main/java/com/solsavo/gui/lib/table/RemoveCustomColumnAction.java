/*
 * Menu action that removes from the extensible table model one column, whose index was fixed when
 * the action was built. The index is passed on exactly as given, and the stored owner is not used
 * here.
 */
package com.solsavo.gui.lib.table;

import com.solsavo.gui.session.tables.ExtensibleSessionSequenceTableModel;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

class RemoveCustomColumnAction extends AbstractAction {
	final ExtensibleSessionSequenceTableModel tableModel;
	final ColumnHeaderPopupListener owner;
	final int column;
	RemoveCustomColumnAction(ColumnHeaderPopupListener owner, String s, ExtensibleSessionSequenceTableModel tableModel, int column) {
		super(s);
		this.owner = owner;
		this.tableModel = tableModel;
		this.column = column;
	}
	@Override
	public void actionPerformed(ActionEvent actionEvent){
		tableModel.removeColumn(column);
	}
}
