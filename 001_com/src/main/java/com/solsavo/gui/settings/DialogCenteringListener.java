/*
 * Keeps a sub-settings dialog placed relative to the stored window. Each time a component this
 * adapter listens to moves, the dialog is positioned again with setLocationRelativeTo.
 */
package com.solsavo.gui.settings;

import java.awt.Window;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;

final class DialogCenteringListener extends ComponentAdapter {
	private Window window;
	private SettingsDialog.SubSettingsDialog dialog;

	DialogCenteringListener(SettingsDialog.SubSettingsDialog dialog, Window window) {
		this.dialog = dialog;
		this.window = window;
	}

	@Override
	public final void componentMoved(ComponentEvent componentEvent) {
		this.dialog.setLocationRelativeTo(this.window);
	}
}
