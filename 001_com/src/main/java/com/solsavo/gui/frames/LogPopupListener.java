/*
 * Offers a one-item context menu on the log area that toggles debug logging. When the configured
 * level is null, the item sets it to LogFrame.DEBUG_LEVEL; otherwise it resets it to null. The
 * level is read each time the menu opens, so the item's label matches the current state.
 */
package com.solsavo.gui.frames;

import com.solsavo.Strings_;
import com.solsavo.config.LoggingConfiguration;
import com.solsavo.i18n.BundleUtils;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.logging.Level;

import javax.swing.AbstractAction;
import javax.swing.JPopupMenu;

class LogPopupListener extends MouseAdapter {
	final LoggingConfiguration config;
	private LogFrame frame;

	LogPopupListener(LogFrame frame, LoggingConfiguration checker) {
		this.frame = frame;
		config = checker;
	}

	@Override
	public void mousePressed(MouseEvent e) {
		if (e.isPopupTrigger()) {
			// Press and release are both checked because platforms differ on which of them is the
			// popup trigger.
			showPopup(e);
		}
	}

	@Override
	public void mouseReleased(MouseEvent e) {
		if (e.isPopupTrigger()) {
			showPopup(e);
		}
	}

	private void showPopup(MouseEvent e) {
		JPopupMenu popup = new JPopupMenu();
		Level currentLevel = config.getLoggingLevel();

		if (currentLevel == null) {
			popup.add(new AbstractAction(BundleUtils.getString(Strings_.ACTION_DEBUGLOGGING_ENABLE)) {
				@Override
				public void actionPerformed(ActionEvent e) {
					config.setLoggingLevel(LogFrame.DEBUG_LEVEL);
				}
			});
		} else {
			popup.add(new AbstractAction(BundleUtils.getString(Strings_.ACTION_DEBUGLOGGING_DISABLE)) {
				@Override
				public void actionPerformed(ActionEvent e) {
					// The cast gives the null argument the Level type for overload selection.
					config.setLoggingLevel((Level) null);
				}
			});
		}

		popup.show((Component) e.getSource(), e.getX(), e.getY());
	}
}
