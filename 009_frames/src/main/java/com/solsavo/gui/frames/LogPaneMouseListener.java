/*
 * Popup menu for the log text area with a single item that toggles debug logging. When the
 * configuration's Vcvk() returns null, the item enables logging at LogFrame.DEBUG_LEVEL; otherwise
 * it disables logging by setting the level to null. The menu is built again on each trigger, so
 * the item always matches the current setting.
 */
package com.solsavo.gui.frames;

import com.solsavo.Strings_;
import com.solsavo.config.viKk;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.logging.Level;

import javax.swing.AbstractAction;
import javax.swing.JPopupMenu;

class LogPaneMouseListener extends MouseAdapter {
	private viKk config;
	LogPaneMouseListener(LogFrame frame, viKk config) {
		super();
		this.config = config;
		java.util.Objects.requireNonNull(frame);
	}
	public void mousePressed(MouseEvent e) {
		if (e.isPopupTrigger()) {
			showPopupMenu(e);
		}
	}
	public void mouseReleased(MouseEvent e) {
		if (e.isPopupTrigger()) {
			showPopupMenu(e);
		}
	}
	private void showPopupMenu(MouseEvent e) {
		JPopupMenu popupMenu = new JPopupMenu();
		if (config.Vcvk() == null) {
			popupMenu.add(new AbstractAction(
					com.solsavo.BICS.Mhcs
							.brRC(Strings_.ACTION_DEBUGLOGGING_ENABLE)) {
				public void actionPerformed(ActionEvent e) {
					config.brRC(LogFrame.DEBUG_LEVEL);
				}
			});
		} else {
			popupMenu.add(new AbstractAction(
					com.solsavo.BICS.Mhcs
							.brRC(Strings_.ACTION_DEBUGLOGGING_DISABLE)) {
				public void actionPerformed(ActionEvent e) {
					// The cast selects the Level overload of brRC for the null argument.
					config.brRC((Level) null);
				}
			});
		}
		popupMenu.show((Component) e.getSource(), e.getX(), e.getY());
	}
}
