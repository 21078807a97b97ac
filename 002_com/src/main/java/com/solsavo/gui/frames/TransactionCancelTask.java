/*
 * Queued by ActiveConnectionsListener.cancelTransaction after it resets the transaction flag; on
 * the event thread it passes the event's connection to activeTableModel.transactionCancelled.
 */
package com.solsavo.gui.frames;

import com.xk72.proxy.ProxyEvent;

final class TransactionCancelTask implements Runnable {
   private ProxyEvent event;
   private ActiveConnectionsListener listener;

   TransactionCancelTask(ActiveConnectionsListener listener, ProxyEvent event) {
      this.event = event;
      this.listener = listener;
   }

   @Override
   public final void run() {
      listener.frame.activeTableModel.transactionCancelled(event.getConnection());
   }
}
