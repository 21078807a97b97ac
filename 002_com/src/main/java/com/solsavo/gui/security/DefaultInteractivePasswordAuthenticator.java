/*
 * Asks the user for a password in a modal settings dialog and turns the answer into an
 * AuthenticationResult, or null when the user backs out. It builds the prompt panel and brings the
 * frame forward when one exists. It then opens the dialog under that frame's top-most owned
 * window, labels the buttons by mode and blocks until the dialog closes. Afterwards it reads the
 * password and, if the user ticked the box, asks a second time before marking it to be remembered.
 */
package com.solsavo.gui.security;

import com.solsavo.CharlesContext;
import com.solsavo.gui.CharlesFrame;
import com.solsavo.gui.settings.SettingsDialog;
import com.solsavo.gui.settings.SettingsDialog.SubSettingsDialog;
import com.solsavo.security.AuthenticationChallenge;
import com.solsavo.security.AuthenticationResult;
import com.solsavo.security.PasswordAuthenticator;
import com.solsavo.security.PasswordAuthenticator.Mode;

import org.eclipse.jdt.annotation.Nullable;

public final class DefaultInteractivePasswordAuthenticator implements PasswordAuthenticator {

   @Override
    public final @Nullable AuthenticationResult authenticate(String ignored, Mode mode, int authenticationFailureCount, AuthenticationChallenge challenge) {
        final PasswordPromptPanel passwordPromptPanel = new PasswordPromptPanel(mode, authenticationFailureCount, challenge);

        final SettingsDialog dialog;
        final CharlesFrame frame;
        if ((frame = CharlesFrame.getInstance()) != null) {
            frame.bringToFront();
        }

        // With no frame, the dialog is created with a null owner.
        dialog = SubSettingsDialog.create(frame != null ? frame.getTopMostOwnedWindow() : null, passwordPromptPanel.getTitle(), passwordPromptPanel);

        // Only the confirm label depends on the mode: "Create" for CREATE and "Unlock" for any
        // other mode.
        if (mode == Mode.CREATE) {
            dialog.setSaveLabel("Create");
            dialog.setCancelLabel("Cancel");
        } else {
            dialog.setSaveLabel("Unlock");
            dialog.setCancelLabel("Cancel");
        }

        // showAndWait blocks; a false result means the dialog was not confirmed, and that yields
        // null.
        if (!dialog.showAndWait()) {
            return null;
        }

        char[] password;
        if ((password = passwordPromptPanel.passwordField.getPassword()) == null) {
            return null;
        }

        // The checkbox exists only when the challenge was a retry. When it is absent, the password
        // is not remembered.
        boolean rememberPassword = passwordPromptPanel.rememberPassword != null ? passwordPromptPanel.rememberPassword.isSelected() : false;
        if (rememberPassword) {
            // The user must confirm: only option index 0, "Remember", keeps it set. Any other
            // return, such as 1 for "Don’t Remember", clears it.
            rememberPassword = CharlesContext.getInstance().options("Remember Password", "Charles stores passwords in a secure container that is difficult, but not impossible to crack. Please don’t remember sensitive passwords.", "Remember Password", 2, new String[] {"Remember", "Don’t Remember"}, "Remember")  == 0;
        }
        return new AuthenticationResult(password, rememberPassword, false, true);
    }

    @Override
    public final boolean supports(Mode mode) {
        // ASK and CREATE are supported; any other mode throws instead of returning false, and a
        // null mode makes the switch throw NullPointerException.
        switch (mode) {
            case ASK:
            case CREATE:
                return true;
        }

        throw new IllegalArgumentException("Unsupported mode: " + mode);
    }
}
