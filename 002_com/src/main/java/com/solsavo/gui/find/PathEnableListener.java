/*
 * Enables the dialog's path field when the watched item becomes selected, and disables it when the
 * item is deselected.
 */
package com.solsavo.gui.find;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.Objects;

final class PathEnableListener implements ItemListener {

	private AdvancedFindDialog dialog;

	PathEnableListener(AdvancedFindDialog dialog) {
		this.dialog = Objects.requireNonNull(dialog);
	}

	@Override
	public final void itemStateChanged(ItemEvent event) {
		// Any state change other than SELECTED disables the field.
		dialog.path.setEnabled(event.getStateChange() == ItemEvent.SELECTED);
	}

}
