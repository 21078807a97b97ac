/*
 * Calls pack on the settings dialog after each resize event, so the dialog sizes itself to its
 * contents' preferred size again.
 */
package com.solsavo.gui.settings;

import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;

final class SettingsDialogResizeListener extends ComponentAdapter {
	private SettingsDialog dialog;
	SettingsDialogResizeListener(SettingsDialog dialog) {
		this.dialog = dialog;
	}
	@Override
	public final void componentResized(ComponentEvent e) {
		dialog.pack();
	}
}
