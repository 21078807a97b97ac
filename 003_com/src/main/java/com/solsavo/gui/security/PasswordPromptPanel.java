/*
 * Builds the form used by the password dialog: an optional message, a retry notice, a password
 * field, a confirm field in CREATE mode, and a remember checkbox when the prompt persists.
 * Optional components are left null when absent, and the authenticator reads passwordField and
 * rememberPassword directly once the dialog closes.
 */
package com.solsavo.gui.security;

import com.solsavo.gui.settings.SettingsException;
import com.solsavo.gui.settings.SettingsPanel;
import com.solsavo.gui.utils.FormUtils;
import com.solsavo.gui.utils.UIUtils;
import com.solsavo.security.PasswordPrompt;
import com.solsavo.security.PasswordAuthenticator.Mode;

import java.util.Arrays;

import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPasswordField;

class PasswordPromptPanel extends SettingsPanel {
    final JPasswordField passwordField;
    
    private final JPasswordField validateField;
    
    final JCheckBox rememberPassword;
    
    PasswordPromptPanel(final Mode mode, int attempt, PasswordPrompt prompt) {
        super(prompt.getTitle());
        
        String message;
        if ((message = prompt.getMessage()) != null) {
            add(FormUtils.createWideTextArea(message));
        }
        
        // attempt counts earlier failed tries, so any value above zero shows the retry notice.
        if (attempt > 0) {
            add(FormUtils.createWideTextArea("Incorrect password. Please try again."));
        }

        add(new JLabel("Password: "));
        add(passwordField = new JPasswordField());
        
        if (mode == Mode.CREATE) {
            add(new JLabel("Confirm password: "));
            add(validateField = new JPasswordField());
        } else {
            validateField = null;
        }

        if (prompt.isPersist()) {
            rememberPassword = new JCheckBox("Remember password");
            UIUtils.styleCheckBox(rememberPassword);
            add(rememberPassword);
        } else {
            rememberPassword = null;
        }
    }

    /** {@inheritDoc} */
    @Override
    public boolean preSave() throws SettingsException {
        // Applies only in CREATE mode, and Arrays.equals compares the two char arrays by content.
        // Throwing keeps the dialog open, with the first field selected ready for retyping.
        if ((validateField != null) && !Arrays.equals(passwordField.getPassword(), validateField.getPassword())) {
            passwordField.selectAll();
            passwordField.requestFocusInWindow();
            throw new SettingsException("Entered passwords do not match. Please try again.");
        }
        
        return true;
    }

    /** {@inheritDoc} */
    @Override
    public boolean save() {
        // Nothing is stored here; the caller reads the fields itself.
        return true;
    }
}
