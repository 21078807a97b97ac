/*
 * Action that resets the column layout of the table owning the header listener it was created
 * with.
 */
package com.solsavo.gui.lib.table;

import java.awt.event.ActionEvent;
import java.util.Objects;

import javax.swing.AbstractAction;

class ResetColumnsAction extends AbstractAction {
    final SortHeaderMouseListener listener;

    ResetColumnsAction(SortHeaderMouseListener listener, String name) {
        super(name);
        Objects.requireNonNull(listener);
        this.listener = listener;
    }

    public void actionPerformed(ActionEvent e) {
        // Reaches the table through the listener's table field; resetColumns clears that table's
        // saved states.
        this.listener.table.resetColumns();
    }
}
