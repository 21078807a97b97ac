/*
 * Button handler that hides the find dialog without disposing it.
 */
package com.solsavo.gui.find;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Objects;

final class HideDialogListener implements ActionListener {

	private AdvancedFindDialog dialog;

	HideDialogListener(AdvancedFindDialog dialog) {
		// A null dialog fails here at construction, not on the first click.
		this.dialog = Objects.requireNonNull(dialog);
	}

	@Override
	public final void actionPerformed(ActionEvent event) {
		this.dialog.setVisible(false);
	}

}
