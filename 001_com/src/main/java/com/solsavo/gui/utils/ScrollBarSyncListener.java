/*
 * Copies the value of whichever bar moved, vertical or horizontal on either of two scroll panes,
 * onto the matching bar of the other pane.
 */
package com.solsavo.gui.utils;

import java.awt.event.AdjustmentEvent;
import java.awt.event.AdjustmentListener;

import javax.swing.JScrollPane;

final class ScrollBarSyncListener implements AdjustmentListener {
   /**
    * Set while copying, because setValue on the other bar fires an adjustment event back into this
    * same listener; that nested call returns at once instead of copying the value back again.
    */
   private boolean syncing;
   private JScrollPane first;
   private JScrollPane second;

   ScrollBarSyncListener(JScrollPane first, JScrollPane second) {
      this.first = first;
      this.second = second;
   }

   @Override
   public final void adjustmentValueChanged(AdjustmentEvent event) {
      if (!this.syncing) {
         this.syncing = true;
         Object source;
         // Events from any bar other than these four change nothing.
         if ((source = event.getSource()) == this.first.getVerticalScrollBar()) {
            this.second.getVerticalScrollBar().setValue(this.first.getVerticalScrollBar().getValue());
         } else if (source == this.second.getVerticalScrollBar()) {
            this.first.getVerticalScrollBar().setValue(this.second.getVerticalScrollBar().getValue());
         } else if (source == this.first.getHorizontalScrollBar()) {
            this.second.getHorizontalScrollBar().setValue(this.first.getHorizontalScrollBar().getValue());
         } else if (source == this.second.getHorizontalScrollBar()) {
            this.first.getHorizontalScrollBar().setValue(this.second.getHorizontalScrollBar().getValue());
         }

         this.syncing = false;
      }
   }
}
