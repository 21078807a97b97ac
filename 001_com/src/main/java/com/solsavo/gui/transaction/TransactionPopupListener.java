/*
 * Opens the viewer's popup menu at the mouse position when a press or a release is the platform
 * popup trigger. Both are checked because platforms differ on which one triggers.
 */
package com.solsavo.gui.transaction;

import com.solsavo.gui.transaction.viewers.TransactionViewer;

import java.awt.Component;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JPopupMenu;

final class TransactionPopupListener extends MouseAdapter {

    private TransactionViewer viewer;
	private CombinedTransactionPanel side;

	TransactionPopupListener(CombinedTransactionPanel side, TransactionViewer pane) {
		this.side = side;
		this.viewer = pane;
	}

	@Override
    public final void mousePressed(MouseEvent e) {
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
		// An event that was already consumed is skipped, so the menu is not opened a second time
		// for it.
		if (e.isConsumed()) {
			return;
		}

        JPopupMenu menu;
		if ((menu = viewer.getPopupMenu()) != null) {
		    menu.show((Component) e.getSource(), e.getX(), e.getY());
		}
        // The event is consumed even when the viewer has no menu, so later listeners treat it as
        // handled.
        e.consume();
	}
}
