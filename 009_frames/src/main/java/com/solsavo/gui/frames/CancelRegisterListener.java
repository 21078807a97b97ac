/*
 * Cancel-button handler for the registration dialog; it disposes the dialog without reading or
 * saving the entered fields.
 */
package com.solsavo.gui.frames;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class CancelRegisterListener implements
		ActionListener {
	private RegisterFrame frame;
	CancelRegisterListener(RegisterFrame frame) {
		super();
		java.util.Objects.requireNonNull(frame);
		this.frame = frame;
	}
	public final void actionPerformed(ActionEvent e) {
		frame.dispose();
	}
}
