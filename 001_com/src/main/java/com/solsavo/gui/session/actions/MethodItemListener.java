/*
 * Keeps the compose dialog's content type box in step with the chosen method. On each selection
 * the box is enabled for exactly POST or PUT and disabled otherwise. Deselection events are
 * ignored. Matching is case-sensitive, so post typed in lower case into the editable box disables
 * it.
 */
package com.solsavo.gui.session.actions;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

final class MethodItemListener implements ItemListener {

    private ComposeDialog dialog;

    MethodItemListener(ComposeDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public final void itemStateChanged(ItemEvent e) {
        if (e.getStateChange() == ItemEvent.SELECTED) {
            Object item = e.getItem();
            if ("POST".equals(item) || "PUT".equals(item)) {
                this.dialog.contentType.setEnabled(true);
            } else {
                this.dialog.contentType.setEnabled(false);
            }
        }
    }

}
