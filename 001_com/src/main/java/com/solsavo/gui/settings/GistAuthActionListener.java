/*
 * On each action, shows the text field's current contents as the authorized value on the enclosing
 * settings panel and then saves the authorization, with showAuthorized always running before
 * saveAuth.
 */
package com.solsavo.gui.settings;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JTextField;

final class GistAuthActionListener implements ActionListener {
    private JTextField field;
    private GistIntegrationSettingsPanel$3 panel;

    GistAuthActionListener(GistIntegrationSettingsPanel$3 panel, JTextField field) {
        this.panel = panel;
        this.field = field;
    }

    @Override
    public final void actionPerformed(ActionEvent ae) {
        panel.this$0.showAuthorized(field.getText());
        panel.this$0.saveAuth();
    }
}
