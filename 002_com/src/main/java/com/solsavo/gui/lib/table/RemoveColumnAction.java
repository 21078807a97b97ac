/*
 * Action that removes one column, given by a fixed index, from the extensible session table model;
 * the header listener is only checked and stored.
 */
package com.solsavo.gui.lib.table;

import com.solsavo.gui.session.tables.ExtensibleSessionSequenceTableModel;

import java.awt.event.ActionEvent;
import java.util.Objects;

import javax.swing.AbstractAction;

class RemoveColumnAction extends AbstractAction {
    final ExtensibleSessionSequenceTableModel model;
    final int column;
    final SortHeaderMouseListener listener;

    RemoveColumnAction(SortHeaderMouseListener listener, String name, ExtensibleSessionSequenceTableModel model, int column) {
        super(name);
        this.model = model;
        this.column = column;
        Objects.requireNonNull(listener);
        this.listener = listener;
    }

    public void actionPerformed(ActionEvent e) {
        // The index was fixed when the action was created and is passed to removeColumn unchanged,
        // so it must still name the intended column when the action fires.
        this.model.removeColumn(this.column);
    }
}
