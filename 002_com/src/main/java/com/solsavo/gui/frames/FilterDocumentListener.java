/*
 * Calls LogFrame.refreshLogPane on every change to the filter field's document (insert, remove or
 * attribute change), so the shown lines are rebuilt to match the new filter text.
 */
package com.solsavo.gui.frames;

import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

final class FilterDocumentListener implements DocumentListener {
   private LogFrame logFrame;

   FilterDocumentListener(LogFrame logFrame) {
      this.logFrame = logFrame;
   }

   @Override
   public final void changedUpdate(DocumentEvent event) {
      this.logFrame.refreshLogPane();
   }

   @Override
   public final void insertUpdate(DocumentEvent event) {
      this.logFrame.refreshLogPane();
   }

   @Override
   public final void removeUpdate(DocumentEvent event) {
      this.logFrame.refreshLogPane();
   }
}
