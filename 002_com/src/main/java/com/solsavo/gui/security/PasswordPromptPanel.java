/*
 * A form for entering a password. It shows the realm when the challenge has one and an error line
 * after earlier failures. It always has a password field, a confirmation field only in CREATE
 * mode, and a remember checkbox only for retry challenges. preSave rejects a confirmation that
 * does not match. The password and checkbox fields are package-visible so the authenticator can
 * read them after the dialog closes.
 */
package com.solsavo.gui.security;

import com.solsavo.gui.settings.SettingsException;
import com.solsavo.gui.settings.SettingsPanel;
import com.solsavo.gui.utils.FormUtils;
import com.solsavo.gui.utils.UIUtils;
import com.solsavo.security.PasswordAuthenticator.Mode;

import java.util.Arrays;

import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPasswordField;

class PasswordPromptPanel extends SettingsPanel {
    
    final JPasswordField passwordField;
    private final JPasswordField validateField;
    final JCheckBox rememberPassword;
    
    PasswordPromptPanel(Mode mode, int authenticationFailureCount, com.solsavo.security.AuthenticationChallenge challenge) {
        super(challenge.getHost());
        String realm = challenge.getRealm();
        if (realm != null) {
            add(FormUtils.createWideTextArea(realm));
        }
        // Any count of 1 or more shows the same single notice.
        if (authenticationFailureCount > 0) {
            add(FormUtils.createWideTextArea("Incorrect password. Please try again."));
        }

        add(new JLabel("Password: "));
        passwordField = new JPasswordField();
        add(passwordField);
        
        if (mode == Mode.CREATE) {
            add(new JLabel("Confirm password: "));
            validateField = new JPasswordField();
            add(validateField);
        } else {
            // Null outside CREATE mode, which makes preSave skip the match check.
            validateField = null;
        }
        
        if (challenge.isRetry()) {
            rememberPassword = new JCheckBox("Remember password");
            UIUtils.styleCheckBox(rememberPassword);
            add(rememberPassword);
        } else {
            // Null when the challenge is not a retry. The authenticator reads null as "do not
            // remember".
            rememberPassword = null;
        }
    }

    @Override
    public boolean preSave() throws SettingsException {
        // Arrays.equals compares the character contents, so "abc" against "abd" throws, while two
        // empty fields pass as a match.
        if (validateField != null && !Arrays.equals(passwordField.getPassword(), validateField.getPassword())) {
            // Selects the first field's text and focuses it, so the user can retype straight away
            // before the error is thrown.
            passwordField.selectAll();
            passwordField.requestFocusInWindow();
            throw new SettingsException("Entered passwords do not match. Please try again.");
        }
        return true;
    }

    @Override
    public boolean save() {
        // There is nothing to store here; the caller reads the password from passwordField itself.
        return true;
    }
}
