/*
 * Shows a viewer's popup menu at the mouse position when a press or a release is the popup
 * trigger. Both events are checked because platforms differ in which one triggers popups.
 */
package com.solsavo.gui.transaction;

import com.solsavo.gui.transaction.viewers.TransactionViewer;

import java.awt.Component;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Objects;

import javax.swing.JPopupMenu;

/*
 * Popup handler
 */

final class ViewerPopupListener2 extends MouseAdapter {

	private TransactionViewer viewer;

	ViewerPopupListener2(TransactionSplitPanel panel, TransactionViewer viewer) {
		this.viewer = viewer;
		// The panel is only checked for null and is not stored.
		Objects.requireNonNull(panel);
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
		final JPopupMenu menu;
		// Viewers that return no menu get no popup.
		if ((menu = viewer.getPopupMenu()) != null) {
			menu.show((Component) e.getSource(), e.getX(), e.getY());
		}
	}
}
