/*
 * Adds a new custom column to an ExtensibleSessionSequenceTableModel when the action fires. The
 * column type comes from the combo box's selected item and the name from the text field, both read
 * at that moment.
 */
package com.solsavo.gui.lib.table;

import com.solsavo.gui.session.tables.ExtensibleSessionSequenceTableModel;
import com.solsavo.gui.session.tables.ExtensibleSessionSequenceTableModel$ColumnType;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Objects;

import javax.swing.JComboBox;
import javax.swing.JTextField;

final class CustomColumnActionListener implements ActionListener {
    private JComboBox typeBox;
    private JTextField nameField;
    private ExtensibleSessionSequenceTableModel model;

    CustomColumnActionListener(AddCustomColumnAction menuItem, JComboBox typeBox, JTextField nameField, ExtensibleSessionSequenceTableModel model) {
        this.typeBox = typeBox;
        this.nameField = nameField;
        this.model = model;
        // The menu item is only null-checked, not kept.
        Objects.requireNonNull(menuItem);
    }

    @Override
    public final void actionPerformed(ActionEvent event) {
        com.solsavo.gui.session.tables.WgsK column = new com.solsavo.gui.session.tables.WgsK();
        // Assumes the combo box holds ColumnType items; with nothing selected a null type is
        // passed on.
        column.VJmN((ExtensibleSessionSequenceTableModel$ColumnType)this.typeBox.getSelectedItem());
        // The name is used as typed; empty text is not rejected here.
        column.OPvq(this.nameField.getText());
        this.model.addColumn(column);
    }
}
