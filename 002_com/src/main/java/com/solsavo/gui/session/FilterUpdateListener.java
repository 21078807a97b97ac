/*
 * Re-runs the frame's sequence filter on every change to the watched document, covering inserts,
 * removals and attribute changes alike, so the sequence view updates while the filter text is
 * edited; it is the sequence counterpart of FilterRefreshListener.
 */
package com.solsavo.gui.session;

import java.util.Objects;

import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

final class FilterUpdateListener implements DocumentListener {
   private AbstractSessionFrame frame;

   FilterUpdateListener(AbstractSessionFrame frame) {
      Objects.requireNonNull(frame);
      this.frame = frame;
   }

   @Override
   public final void changedUpdate(DocumentEvent event) {
      this.frame.triggerSequenceFilter();
   }

   @Override
   public final void insertUpdate(DocumentEvent event) {
      this.frame.triggerSequenceFilter();
   }

   @Override
   public final void removeUpdate(DocumentEvent event) {
      this.frame.triggerSequenceFilter();
   }
}
