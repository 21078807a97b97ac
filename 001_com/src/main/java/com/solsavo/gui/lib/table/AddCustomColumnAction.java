/*
 * Shows a popup form with a column-type combo box and a header text field inside an OK/Cancel
 * dialog. The combo box offers every ColumnType constant. Both fields are handed to the dialog's
 * listener, so their values are read there when the dialog is answered, not in this class.
 */
package com.solsavo.gui.lib.table;

import com.solsavo.gui.CharlesFrame;
import com.solsavo.gui.session.tables.ExtensibleSessionSequenceTableModel;
import com.solsavo.gui.utils.Dialogs;
import com.solsavo.gui.utils.FormUtils;
import com.solsavo.gui.utils.UIUtils;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

class AddCustomColumnAction extends AbstractAction {
	final ExtensibleSessionSequenceTableModel tableModel;
	final ColumnHeaderPopupListener owner;

	AddCustomColumnAction(ColumnHeaderPopupListener ownerListener, String s, ExtensibleSessionSequenceTableModel tableModel) {
		super(s);
		this.owner = ownerListener;
		this.tableModel = tableModel;

	}
	@Override
	public void actionPerformed(ActionEvent actionEvent){
		JPanel pane = new JPanel(FormUtils.createInsetLayout());

		JPanel lhsPanel = new JPanel(FormUtils.createCenteredLayout());
		lhsPanel.add(new JLabel("Type:"));
		// The combo box lists the ColumnType constants in declaration order, and JComboBox
		// preselects the first one.
		JComboBox<ExtensibleSessionSequenceTableModel.ColumnType> typeSelector = new JComboBox<>(ExtensibleSessionSequenceTableModel.ColumnType.values());
		lhsPanel.add(typeSelector);
		lhsPanel.add(new JLabel("Header:"));
		JTextField headerField = new JTextField(20);
		UIUtils.styleTextField(headerField);
		lhsPanel.add(headerField,"grow");

		pane.add(lhsPanel);

		// The listener receives the live combo box and text field so it can read the chosen type
		// and header text after the user confirms. This action passes the shared frame instance as
		// the dialog's parent.
		Dialogs.showOkCancelDialog("New Custom Header Column", pane, new  NewColumnActionListener(this,typeSelector,headerField), CharlesFrame.getInstance());

	}
}
