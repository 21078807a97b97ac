/*
 * Button handler that calls the find dialog's reset on each action event. The dialog must be
 * non-null at construction.
 */
package com.solsavo.gui.find;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Objects;

final class ResetListener implements ActionListener {

	private AdvancedFindDialog dialog;

	ResetListener(AdvancedFindDialog dialog) {
		this.dialog = Objects.requireNonNull(dialog);
	}

	@Override
	public final void actionPerformed(ActionEvent event) {
		dialog.reset();
	}

}
