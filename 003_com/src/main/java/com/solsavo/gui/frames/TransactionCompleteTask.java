/*
 * A Runnable queued on the Swing event thread when a marked transaction completes; when run, it
 * calls the table model's transactionComplete with the event's connection.
 */
package com.solsavo.gui.frames;

import com.xk72.proxy.ProxyEvent;

import java.util.Objects;

final class TransactionCompleteTask implements Runnable
{
   private ProxyEvent e;
   private ActiveConnectionsListener listener;
   
   TransactionCompleteTask(ActiveConnectionsListener listener, ProxyEvent e)
   {
      this.e = e;
      Objects.requireNonNull(listener);
      this.listener = listener;
   }
   
   @Override
   public final void run()
   {
      listener.frame.activeTableModel.transactionComplete(e.getConnection());
   }
}
