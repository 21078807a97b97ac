/*
 * Shows a render's progress indicator only if that render is still pending one second after this
 * task was created. run checks the owner's pending render under the owner's lock both before and
 * after waiting, and only then posts a DeferredRefresh to the Swing event thread.
 */
package com.solsavo.gui.transaction.viewers.lib;

import javax.swing.SwingUtilities;

final class DebouncedTask implements Runnable {
   private final long deadline;
   final Runnable target;
   final AbstractScrollPaneTransactionViewer owner;

   DebouncedTask(AbstractScrollPaneTransactionViewer owner, Runnable target) {
      this.owner = owner;
      this.target = target;
      // A task created at time t waits until t + 1000 ms, so if it starts running at t + 200 ms it
      // sleeps about 800 ms.
      this.deadline = System.currentTimeMillis() + 1000L;
   }

   @Override
   public final void run() {
      synchronized(this.owner.lock) {
         if(this.owner.pendingRender != this.target) {
            return;
         }
      }

      try {
         for(long remaining = this.deadline - System.currentTimeMillis(); remaining > 0L; remaining = this.deadline - System.currentTimeMillis()) {
            Thread.sleep(remaining);
         }
      } catch (InterruptedException e) {
         ;
      }

      synchronized(this.owner.lock) {
         // only refresh if no newer task replaced this one while waiting
         if(this.owner.pendingRender == this.target) {
            SwingUtilities.invokeLater(new DeferredRefresh(this));
         }
      }
   }
}
