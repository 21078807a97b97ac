/*
 * Asks the user for a password in a modal settings dialog and returns it as a PasswordAttempt, or
 * null on cancel. The main frame, when one exists, is raised first and its top-most owned window
 * becomes the dialog's owner. Of the modes, supportsMode accepts only ASK and CREATE.
 */
package com.solsavo.gui.security;

import com.solsavo.CharlesContext;
import com.solsavo.gui.CharlesFrame;
import com.solsavo.gui.settings.SettingsDialog;
import com.solsavo.gui.settings.SettingsDialog.SubSettingsDialog;
import com.solsavo.security.PasswordPrompt;
import com.solsavo.security.PasswordAuthenticator;
import com.solsavo.security.PasswordAttempt;

import org.eclipse.jdt.annotation.Nullable;

public final class DefaultInteractivePasswordAuthenticator implements PasswordAuthenticator {
	@Override
	public final @Nullable PasswordAttempt requestPassword(final String title, final Mode mode, int attempt, final PasswordPrompt prompt) {
		final PasswordPromptPanel panel;
		final CharlesFrame frame;
		final SettingsDialog dialog;
		boolean remember;
		char[] password;

		panel = new PasswordPromptPanel(mode, attempt, prompt);

		if ((frame = CharlesFrame.getInstance()) != null) {
			frame.bringToFront();
		}

		// Without a frame, the dialog is created with a null owner.
		dialog = SubSettingsDialog.create(frame != null ? frame.getTopMostOwnedWindow() : null, panel.getTitle(), panel);

		if (mode == Mode.CREATE) {
			dialog.setSaveLabel("Create");
			dialog.setCancelLabel("Cancel");
		} else {
			dialog.setSaveLabel("Unlock");
			dialog.setCancelLabel("Cancel");
		}

		// showAndWait blocks until the dialog closes; false means the user cancelled.
		if (!dialog.showAndWait()) {
			return null;
		}

		if ((password = panel.passwordField.getPassword()) == null) {
			return null;
		}

		// The assignment sits inside the condition. remember starts as the checkbox state, or
		// false when the prompt offers no checkbox. Only a ticked box leads to the warning dialog,
		// where picking the first option (index 0) keeps it true.
		if (remember = panel.rememberPassword != null ? panel.rememberPassword.isSelected() : false) {
			remember = CharlesContext.getInstance().options("Remember Password",
					"Charles stores passwords in a secure container that is difficult, but not impossible to crack. Please don\u2019t remember sensitive passwords.",
					"Remember Password", 2, new String[] { "Remember", "Don\u2019t Remember" }, "Remember") == 0;
		}

		return new PasswordAttempt(password, remember, false, true);
	}
	
	@Override
	public final boolean supportsMode(final Mode mode) {
		switch (mode) {
			case ASK: return true;
			case CREATE: return true;

			// Other modes are not supported.
			default: return false;
		}
	}
}
