/*
 * Opens a sequence settings dialog on a fresh panel each time the action fires. The dialog is
 * owned by the window that is active at that moment.
 */
package com.solsavo.gui.session;

import com.solsavo.gui.settings.SequenceSettingsPanel;
import com.solsavo.gui.settings.SettingsDialog;

import java.awt.Dialog;
import java.awt.Frame;
import java.awt.KeyboardFocusManager;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Objects;

final class SequenceSettingsAction implements ActionListener {
	SequenceSettingsAction(AbstractSessionFrame frame) {
		Objects.requireNonNull(frame);
	}

	@Override
	public final void actionPerformed(ActionEvent e) {
		SequenceSettingsPanel panel = new SequenceSettingsPanel();

		SettingsDialog sd;
		Window w = KeyboardFocusManager.getCurrentKeyboardFocusManager().getActiveWindow();
		// SettingsDialog is built with either a Frame or a Dialog owner, so the active window is
		// cast to whichever of the two it is.
		if (w instanceof Frame) {
			sd = new SettingsDialog((Frame) w, "Sequence Settings", panel);
		} else {
			sd = new SettingsDialog((Dialog) w, "Sequence Settings", panel);
		}
		sd.setVisible(true);
	}
}
