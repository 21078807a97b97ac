/*
 * Forwards edits to a highlight condition's text to its condition panel, calling conditionChanged
 * on every insertion or removal.
 */
package com.solsavo.gui.settings;

import java.util.Objects;

import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

final class ConditionTextListener implements DocumentListener {
  private HighlightSettingsPanel.ConditionPanel panel;

  ConditionTextListener(HighlightSettingsPanel.ConditionPanel panel) {
    this.panel = Objects.requireNonNull(panel);
  }

  /**
   * Attribute-only document changes are ignored because they leave the condition text unchanged.
   */
  @Override
  public final void changedUpdate(DocumentEvent event) {
  }

  @Override
  public final void insertUpdate(DocumentEvent event) {
    this.panel.conditionChanged();
  }

  @Override
  public final void removeUpdate(DocumentEvent event) {
    this.panel.conditionChanged();
  }
}
