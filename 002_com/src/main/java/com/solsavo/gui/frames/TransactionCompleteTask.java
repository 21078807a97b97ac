/*
 * Runnable that reports a finished transaction for the event's connection to the frame's table
 * model, reached through the listener; that model must exist before it runs.
 */
package com.solsavo.gui.frames;

import com.xk72.proxy.ProxyEvent;

import java.util.Objects;

final class TransactionCompleteTask implements Runnable {
   
   private ProxyEvent event;
   private ActiveConnectionsListener frame;

   TransactionCompleteTask(ActiveConnectionsListener frame, ProxyEvent event) {
      this.event = event;
      Objects.requireNonNull(frame);
      this.frame = frame;
   }

   @Override
   public final void run() {
      this.frame.frame.activeTableModel.transactionComplete(this.event.getConnection());
   }
}
