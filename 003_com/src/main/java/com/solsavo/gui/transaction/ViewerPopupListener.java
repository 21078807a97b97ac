/*
 * Shows a viewer's popup menu at the mouse point when a press or release is the platform's popup
 * trigger. An event that another listener has already consumed shows no menu, and this listener
 * consumes each event it handles.
 */
package com.solsavo.gui.transaction;

import com.solsavo.gui.transaction.viewers.TransactionViewer;

import java.awt.Component;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Objects;

import javax.swing.JPopupMenu;

final class ViewerPopupListener extends MouseAdapter {
    private TransactionViewer viewer;

    ViewerPopupListener(TransactionCombinedPanel panel, TransactionViewer viewer) {
        super();

        this.viewer = viewer;

        Objects.requireNonNull(panel);
    }

    @Override
    public final void mousePressed(MouseEvent e) {
        // Both press and release are checked because platforms differ in which of the two is the
        // popup trigger.
        if (e.isPopupTrigger()) {
            showPopup(e);
        }
    }

    @Override
    public final void mouseReleased(MouseEvent e) {
        if (e.isPopupTrigger()) {
            showPopup(e);
        }
    }

    private void showPopup(MouseEvent e) {
        if (e.isConsumed()) {
            return;
        }

        JPopupMenu pop;
        if ((pop = viewer.getPopupMenu()) != null) {
            pop.show((Component) e.getSource(), e.getX(), e.getY());
        }

        // The event is consumed even when the viewer has no menu.
        e.consume();
    }
}
