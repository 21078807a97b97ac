/*
 * Action that removes every sort key from the row sorter it was built with; the header listener is
 * only checked and kept.
 */
package com.solsavo.gui.lib.table;

import java.awt.event.ActionEvent;
import java.util.Collections;
import java.util.Objects;

import javax.swing.AbstractAction;
import javax.swing.RowSorter;

class ClearSortAction extends AbstractAction {
    final RowSorter sorter;
    final SortHeaderMouseListener listener;

    ClearSortAction(SortHeaderMouseListener listener, String name, RowSorter sorter) {
        super(name);
        this.sorter = sorter;
        Objects.requireNonNull(listener);
        this.listener = listener;
    }

    public void actionPerformed(ActionEvent e) {
        // An empty key list leaves the sorter with no criteria, so rows appear in model order
        // again.
        this.sorter.setSortKeys(Collections.emptyList());
    }
}
