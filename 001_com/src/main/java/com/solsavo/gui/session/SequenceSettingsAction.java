/*
 * Opens a settings dialog titled "Sequence Settings" around a new sequence settings panel,
 * parented on the currently active window.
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

final class SequenceSettingsAction implements ActionListener {
	private AbstractSessionFrame frame;
	
	SequenceSettingsAction(AbstractSessionFrame frame) {
		this.frame = frame;
	}
	
	@Override
	public final void actionPerformed(ActionEvent e) {
		SequenceSettingsPanel settingsPanel = new SequenceSettingsPanel();
		Window window;
		
		// A Frame parent uses the Frame constructor; any other active window is cast to Dialog, so
		// that branch expects a dialog window.
		if ((window = KeyboardFocusManager.getCurrentKeyboardFocusManager().getActiveWindow()) instanceof Frame) {
			new SettingsDialog((Frame) window, "Sequence Settings", settingsPanel).setVisible(true);
		} else {
			new SettingsDialog((Dialog) window, "Sequence Settings", settingsPanel).setVisible(true);
		}
	}
}
