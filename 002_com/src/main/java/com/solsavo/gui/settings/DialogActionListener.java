/*
 * Action listener that runs the settings dialog's default action each time it fires, whatever the
 * event's source.
 */
package com.solsavo.gui.settings;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Objects;

final class DialogActionListener implements ActionListener {
  private SettingsDialog dialog;

  DialogActionListener(SettingsDialog dialog) {
    this.dialog = Objects.requireNonNull(dialog);
  }

  @Override
  public final void actionPerformed(ActionEvent event) {
    this.dialog.performDefaultAction();
  }
}
