/*
 * Debounced listener on the concurrency field that shows the connection warning for values of 10
 * or more, treating unparsable text as 0. It then repacks the enclosing dialog so it resizes
 * around the shown or hidden text.
 */
package com.solsavo.gui.transaction.actions;

import com.solsavo.gui.lib.DebouncedDocumentListener;

import java.awt.Dialog;

import javax.swing.JTextArea;
import javax.swing.SwingUtilities;

final class ConcurrencyDocumentListener extends DebouncedDocumentListener {
  private AdvancedRepeatAction.MySettingsPanel panel;
  private AdvancedRepeatAction action;
  private JTextArea area;

  ConcurrencyDocumentListener(final AdvancedRepeatAction.MySettingsPanel panel, final AdvancedRepeatAction action, final JTextArea area) {
    this.panel = panel;
    this.action = action;
    this.area = area;
  }

  @Override
  public final void onTextChanged(final String text) {
    int concurrency;
    try {
      concurrency = Integer.parseInt(text);
    }
    catch (final NumberFormatException nfe) {
      concurrency = 0;
    }
    area.setVisible(concurrency >= 10);
    // Before the panel sits in a dialog there is no ancestor, and packing is skipped.
    final Dialog dialog = (Dialog)SwingUtilities.getAncestorOfClass(Dialog.class, panel);
    if (dialog != null) {
      dialog.pack();
    }
  }
}
