/*
 * Re-runs the frame's structure filter on every edit to the watched document, whether text is
 * inserted, removed or its attributes change, so the structure view follows the filter text as it
 * is typed.
 */
package com.solsavo.gui.session;

import java.util.Objects;

import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

final class FilterRefreshListener implements DocumentListener {
   private AbstractSessionFrame frame;

   FilterRefreshListener(AbstractSessionFrame frame) {
      Objects.requireNonNull(frame);
      this.frame = frame;
   }

   @Override
   public final void changedUpdate(DocumentEvent event) {
      this.frame.triggerStructureFilter();
   }

   @Override
   public final void insertUpdate(DocumentEvent event) {
      this.frame.triggerStructureFilter();
   }

   @Override
   public final void removeUpdate(DocumentEvent event) {
      this.frame.triggerStructureFilter();
   }
}
