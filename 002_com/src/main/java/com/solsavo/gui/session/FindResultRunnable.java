/*
 * Applies one search hit to the transaction view, but only while that panel is the frame's current
 * view; otherwise running it has no effect.
 */
package com.solsavo.gui.session;

import com.solsavo.gui.find.SearchHit;

import java.util.Objects;

final class FindResultRunnable implements Runnable {
   private SearchHit findResult;
   private SessionFrame frame;

   FindResultRunnable(SessionFrame frame, SearchHit findResult) {
      this.findResult = findResult;
      Objects.requireNonNull(frame);
      this.frame = frame;
   }

   @Override
   public final void run() {
      // Identity comparison: the current view must be this exact transactionViewPanel instance.
      if(this.frame.getCurrentViewPanel() == this.frame.transactionViewPanel) {
         this.frame.transactionViewPanel.selectFindResult(this.findResult);
      }

   }
}
