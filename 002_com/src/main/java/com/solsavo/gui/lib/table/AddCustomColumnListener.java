/*
 * Listener that turns the dialog's current choices into a CustomColumn, taking its type from the
 * combo box selection and its header from the text field, and adds it to the extensible table
 * model.
 */
package com.solsavo.gui.lib.table;

import com.solsavo.gui.session.tables.ExtensibleSessionSequenceTableModel;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Objects;

import javax.swing.JComboBox;
import javax.swing.JTextField;

final class AddCustomColumnListener implements ActionListener {
   private JComboBox typeBox;
   private JTextField headerField;
   private ExtensibleSessionSequenceTableModel model;

   AddCustomColumnListener(AddCustomColumnAction action, JComboBox typeBox, JTextField headerField, ExtensibleSessionSequenceTableModel model) {
      this.typeBox = typeBox;
      this.headerField = headerField;
      this.model = model;
      // The action is only checked for null and is never stored.
      Objects.requireNonNull(action);
   }

   public final void actionPerformed(ActionEvent event) {
      var customColumn = new com.solsavo.gui.session.tables.CustomColumn();
      // The cast assumes the combo box holds ColumnType values; the header text is passed on as
      // typed, even when empty.
      customColumn.setColumnType((ExtensibleSessionSequenceTableModel.ColumnType)this.typeBox.getSelectedItem());
      customColumn.setHeader(this.headerField.getText());
      this.model.addColumn(customColumn);
   }
}
