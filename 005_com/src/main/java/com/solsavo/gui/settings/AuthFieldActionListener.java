/*
 * Copies the text of a field into the owner's this$0 panel as its auth value whenever that field
 * fires an action, then asks the panel to save it.
 */
package com.solsavo.gui.settings;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JTextField;

final class AuthFieldActionListener implements ActionListener {
    private JTextField field;
    private GistIntegrationSettingsPanel$3 owner;

    AuthFieldActionListener(GistIntegrationSettingsPanel$3 owner, JTextField field) {
        this.owner = owner;
        this.field = field;
    }

    @Override
    public final void actionPerformed(ActionEvent event) {
        this.owner.this$0.setAuthValue(this.field.getText());
        // Saving runs after the value is set, on every action, even if the text has not changed
        // since the last save.
        this.owner.this$0.saveAuth();
    }
}
