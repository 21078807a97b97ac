/*
 * Handles the save action for an auth panel by copying the text field's current contents into the
 * panel as its auth token and then asking the panel to save it.
 */
package com.solsavo.gui.settings;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Objects;

import javax.swing.JTextField;

final class AuthSaveListener implements ActionListener {

  private JTextField field;
  private AuthPanelListener parent;

  AuthSaveListener(AuthPanelListener parent, JTextField field) {
    this.field = field;
    this.parent = Objects.requireNonNull(parent);
  }

  @Override
  public final void actionPerformed(ActionEvent event) {
    // The token is set before saveAuth runs so that the save sees the text as typed.
    this.parent.panel.setAuthToken(this.field.getText());
    this.parent.panel.saveAuth();
  }
}
