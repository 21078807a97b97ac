/*
 * Swing action that asks the user for a new custom column. It builds a panel holding a combo box
 * of every ColumnType and a header text field, then passes that panel and an
 * AddCustomColumnListener built from those two inputs and the model to DialogUtils.showDialog over
 * the main frame. The header listener it receives is only null-checked and kept.
 */
package com.solsavo.gui.lib.table;

import com.solsavo.gui.CharlesFrame;
import com.solsavo.gui.session.tables.ExtensibleSessionSequenceTableModel;
import com.solsavo.gui.utils.DialogUtils;
import com.solsavo.gui.utils.FormUtils;
import com.solsavo.gui.utils.UIUtils;

import java.awt.event.ActionEvent;
import java.util.Objects;

import javax.swing.AbstractAction;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

class AddCustomColumnAction extends AbstractAction {
    final ExtensibleSessionSequenceTableModel model;
    final SortHeaderMouseListener listener;

    AddCustomColumnAction(SortHeaderMouseListener listener, String name, ExtensibleSessionSequenceTableModel model) {
        super(name);
        this.model = model;
        // Fails fast with NullPointerException when no header listener is supplied, while a null
        // model is accepted here.
        Objects.requireNonNull(listener);
        this.listener = listener;
    }

    public void actionPerformed(ActionEvent e) {
        var contentPane = new JPanel(FormUtils.createInsetLayout());
        var rowPanel = new JPanel(FormUtils.createInsetLayout());
        rowPanel.add(new JLabel("Type:"));
        // Offers every ColumnType constant, in declaration order, as the kind of column to create.
        var typeComboBox = new JComboBox<>(ExtensibleSessionSequenceTableModel.ColumnType.values());
        rowPanel.add(typeComboBox);
        rowPanel.add(new JLabel("Header:"));
        var headerTextField = new JTextField(20);
        UIUtils.styleTextField(headerTextField);
        rowPanel.add(headerTextField, "grow");
        contentPane.add(rowPanel);
        // The live combo box and text field are handed over, so the listener reads whatever the
        // user has chosen and typed when it fires, not their state at this point.
        DialogUtils.showDialog("New Custom Header Column", contentPane, new AddCustomColumnListener(this, typeComboBox, headerTextField, this.model), CharlesFrame.getInstance());
    }
}
