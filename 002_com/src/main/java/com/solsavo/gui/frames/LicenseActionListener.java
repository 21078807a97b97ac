/*
 * Handles the register action of a registration frame. It reads the name and serial from the
 * frame's two text fields, trims both, and checks them with LicenseManager. If the check fails, it
 * shows the rejection reason. If it passes, it shows a thank-you message, stores both values in
 * the registration configuration and exits the application.
 */
package com.solsavo.gui.frames;

import com.solsavo.CharlesContext;
import com.solsavo.LicenseManager;
import com.solsavo.gui.lib.ExtendedJOptionPane;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Objects;

import javax.swing.JOptionPane;

final class LicenseActionListener implements ActionListener {

    private RegisterFrame frame;

    LicenseActionListener(RegisterFrame frame) {
        Objects.requireNonNull(frame);
        this.frame = frame;
    }

    @Override
    public final void actionPerformed(ActionEvent evt) {
        String name = frame.tName.getText().trim();
        String serial = frame.tSerial.getText().trim();
        // Both fields must hold non-blank text; otherwise the action does nothing and shows no
        // message.
        if (name.length() > 0 && serial.length() > 0) {
            // A non-null result is the reason the license was rejected
            String reason = LicenseManager.validate(name, serial);
            if (reason != null) {
                ExtendedJOptionPane.showMessage(frame, reason, "Charles License", JOptionPane.WARNING_MESSAGE);
                return;
            }
            ExtendedJOptionPane.showMessage(frame,
                "Thank you for purchasing a license for Charles. Charles will now close. Please start Charles again to continue.",
                "Charles License", JOptionPane.INFORMATION_MESSAGE);
            // The name and key are written only after validation passes and before exit is called.
            CharlesContext context = CharlesContext.getInstance();
            context.getConfiguration().getRegistrationConfiguration().setName(name);
            context.getConfiguration().getRegistrationConfiguration().setKey(serial);

            context.exit(0, true);
        }
    }
}
