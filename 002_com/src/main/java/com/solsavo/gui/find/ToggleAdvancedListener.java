/*
 * Action handler that calls the find dialog's toggleAdvanced on every event. The dialog is
 * null-checked once, at construction.
 */
package com.solsavo.gui.find;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Objects;

final class ToggleAdvancedListener implements ActionListener {

	private AdvancedFindDialog dialog;

	ToggleAdvancedListener(AdvancedFindDialog dialog) {
		this.dialog = Objects.requireNonNull(dialog);
	}

	@Override
	public final void actionPerformed(ActionEvent event) {
		dialog.toggleAdvanced();
	}

}
