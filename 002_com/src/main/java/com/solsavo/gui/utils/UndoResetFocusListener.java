/*
 * On the first focus gain, discards every edit held by the undo manager and then unregisters
 * itself, so later focus changes leave the undo history intact.
 */
package com.solsavo.gui.utils;

import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;

import javax.swing.text.JTextComponent;
import javax.swing.undo.UndoManager;

final class UndoResetFocusListener extends FocusAdapter {

  private UndoManager undoManager;
  private JTextComponent component;

  UndoResetFocusListener(UndoManager undoManager, JTextComponent component) {
    this.undoManager = undoManager;
    this.component = component;
  }

  @Override
  public final void focusGained(FocusEvent e) {
    this.undoManager.discardAllEdits();
    this.component.removeFocusListener(this);
  }

}
