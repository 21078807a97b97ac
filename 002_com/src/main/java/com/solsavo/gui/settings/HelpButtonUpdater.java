/*
 * Enables the help button only when the currently selected settings panel supplies help,
 * rechecking on each change event; with no panel selected, the button keeps its previous state.
 */
package com.solsavo.gui.settings;

import java.util.Objects;

import javax.swing.JButton;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

final class HelpButtonUpdater implements ChangeListener {
  private JButton button;
  private SettingsDialog dialog;

  HelpButtonUpdater(SettingsDialog dialog, JButton button) {
    this.button = button;
    this.dialog = Objects.requireNonNull(dialog);
  }

  @Override
  public final void stateChanged(ChangeEvent event) {
    SettingsPanel panel;
    if ((panel = this.dialog.getSelectedPanel()) != null) {
      this.button.setEnabled(panel.getHelp() != null);
    }

  }
}
