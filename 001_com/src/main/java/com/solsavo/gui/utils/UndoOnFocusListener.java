/*
 * Clears an undo history once, the first time the text component gains focus, then unregisters
 * itself so later focus changes keep the history; edits made before that first focus cannot be
 * undone.
 */
package com.solsavo.gui.utils;

import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;

import javax.swing.text.JTextComponent;
import javax.swing.undo.UndoManager;

final class UndoOnFocusListener extends FocusAdapter {
   private UndoManager undoManager;
   private JTextComponent component;

   UndoOnFocusListener(UndoManager undoManager, JTextComponent component) {
      this.undoManager = undoManager;
      this.component = component;
   }

   @Override
   public final void focusGained(FocusEvent event) {
      this.undoManager.discardAllEdits();
      this.component.removeFocusListener(this);
   }
}
