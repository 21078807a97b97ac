/*
 * Handles the Register button by reading the trimmed name and key from the dialog, and does
 * nothing if either one is empty. A non-null message from jPXB.brRC is shown as a warning and the
 * dialog stays open. On null the listener tells the user the application will close, stores the
 * name and key in the configuration, and exits.
 */
package com.solsavo.gui.frames;

import com.solsavo.CharlesContext;
import com.solsavo.gui.lib.ExtendedJOptionPane;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JOptionPane;

final class RegisterButtonListener implements
		ActionListener {
	private RegisterFrame frame;
	RegisterButtonListener(RegisterFrame frame) {
		super();
		java.util.Objects.requireNonNull(frame);
		this.frame = frame;
	}
	public final void actionPerformed(ActionEvent e) {
		String name = frame.tName.getText().trim();
		String serial = frame.tSerial.getText().trim();
		if (name.length() > 0 && serial.length() > 0) {
			String error;
			if ((error = com.solsavo.jPXB.brRC(name, serial)) != null) {
				ExtendedJOptionPane.brRC(frame, error,
						"Charles License", JOptionPane.WARNING_MESSAGE); 
			} else {
				ExtendedJOptionPane
						.brRC(
								frame,
								"Thank you for purchasing a license for Charles. Charles will now close. Please start Charles again to continue.",
								"Charles License",
								JOptionPane.INFORMATION_MESSAGE); 
				CharlesContext context = CharlesContext.getInstance();
				context.getConfiguration().Vcvk().brRC(name);
				context.getConfiguration().Vcvk().BXQY(serial);
				context.exit(0, true);
			}
		}
	}
}
