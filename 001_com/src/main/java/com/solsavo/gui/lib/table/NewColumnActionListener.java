/*
 * Adds a custom column to the owning action's table model when the user confirms. The column's
 * type comes from the combo box selection and its parameter from the text field.
 */
package com.solsavo.gui.lib.table;

import com.solsavo.gui.session.tables.CustomColumn;
import com.solsavo.gui.session.tables.ExtensibleSessionSequenceTableModel;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JComboBox;
import javax.swing.JTextField;

final class NewColumnActionListener implements ActionListener {
	
	private JComboBox typeBox;
	private JTextField nameField;
	private AddCustomColumnAction owner;
	
	NewColumnActionListener(final AddCustomColumnAction owner, final JComboBox typeBox, final JTextField nameField) {
		this.owner = owner;
		this.typeBox = typeBox;
		this.nameField = nameField;
	}
	
	@Override
	public final void actionPerformed(final ActionEvent e) {
		final CustomColumn cc = new CustomColumn();
		// The selected item is cast to ColumnType, so the combo box must hold only ColumnType
		// values.
		cc.setType((ExtensibleSessionSequenceTableModel.ColumnType)this.typeBox.getSelectedItem());
		cc.setParameter(this.nameField.getText());
		this.owner.tableModel.addColumn(cc);
	}
}
