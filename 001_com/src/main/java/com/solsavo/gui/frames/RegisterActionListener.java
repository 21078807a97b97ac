/*
 * Handles the Register button. It trims both fields and does nothing if either is empty. It then
 * checks the pair with LicenseManager.validate, which returns null on success or a message to
 * show. On success it stores the name and key in the registration configuration, tells the user to
 * restart, and exits the application.
 */
package com.solsavo.gui.frames;

import com.solsavo.CharlesContext;
import com.solsavo.LicenseManager;
import com.solsavo.gui.lib.ExtendedJOptionPane;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JOptionPane;

final class RegisterActionListener implements ActionListener {
	private RegisterFrame dialog;

	RegisterActionListener(RegisterFrame dialog) {
		this.dialog = dialog;
	}

	@Override
	public final void actionPerformed(ActionEvent event) {
		boolean verified = true;
		String message = null;
		String name = dialog.tName.getText().trim();
		String serial = dialog.tSerial.getText().trim();
		if (name.length() <= 0 || serial.length() <= 0)
			return;
		// A non-null result is the failure text, shown as a warning while the dialog stays open
		// for another try.
		if ((message = LicenseManager.validate(name, serial)) != null)
			verified = false;
		if (verified == false) {
			ExtendedJOptionPane.showMessage(dialog, message, "Charles License", JOptionPane.WARNING_MESSAGE);
		} else {
			ExtendedJOptionPane.showMessage(
							dialog,
							"Thank you for purchasing a license for Charles. Charles will now close. Please start Charles again to continue.",
							"Charles License", JOptionPane.INFORMATION_MESSAGE);
			CharlesContext context = CharlesContext.getInstance();
			context.getConfiguration().getRegistrationConfiguration().setName(name);
			context.getConfiguration().getRegistrationConfiguration().setKey(serial);
			context.exit(0, true);
		}
	}
}
