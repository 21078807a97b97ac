/*
 * Closes the registration dialog when Cancel is pressed, discarding whatever was typed into it.
 */
package com.solsavo.gui.frames;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class CancelRegisterListener implements ActionListener {
	private RegisterFrame dialog;

	CancelRegisterListener(RegisterFrame dialog) {
		this.dialog = dialog;
	}

	@Override
	public final void actionPerformed(ActionEvent event) {
		dialog.dispose();
	}
}
