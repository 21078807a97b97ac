/*
 * Enables the dialog's path field while the watched item is selected and disables it on
 * deselection. The dialog must be non-null at construction.
 */
package com.solsavo.gui.find;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.Objects;

final class PathEnableListener implements ItemListener {

    private AdvancedFindDialog dialog;

    PathEnableListener(AdvancedFindDialog dialog) {
        this.dialog = Objects.requireNonNull(dialog);
    }

    @Override
    public final void itemStateChanged(ItemEvent e) {
        this.dialog.path.setEnabled(e.getStateChange() == ItemEvent.SELECTED);
    }

}
