/*
 * Handles an action event from the owner panel's text field: it passes the field's current text to
 * the panel's showToken and then calls saveAuth. Only the panel is null-checked when the listener
 * is built.
 */
package com.solsavo.gui.settings;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Objects;

import javax.swing.JTextField;

final class AuthFieldActionListener implements ActionListener {

    private JTextField field;

    private GistIntegrationSettingsPanel owner;

    AuthFieldActionListener(GistIntegrationSettingsPanel panel, JTextField password) {
        this.field = password;
        Objects.requireNonNull(panel);
        this.owner = panel;
    }

    @Override
    public final void actionPerformed(ActionEvent event) {
        // The token is shown before saving, so the save includes the current text.
        owner.showToken(field.getText());
        owner.saveAuth();
    }

}
