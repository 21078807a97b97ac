/*
 * A Runnable queued on the Swing event thread when a transaction is first marked; when run, it
 * calls the table model's transactionStarted with the event's connection.
 */
package com.solsavo.gui.frames;

import com.xk72.proxy.ProxyEvent;

import java.util.Objects;

final class TransactionStartedTask implements Runnable
{
   private ProxyEvent e;
   private ActiveConnectionsListener listener;
   
   TransactionStartedTask(ActiveConnectionsListener listener, ProxyEvent e)
   {
      this.e = e;
      Objects.requireNonNull(listener);
      this.listener = listener;
   }
   
   @Override
   public final void run()
   {
      listener.frame.activeTableModel.transactionStarted(e.getConnection());
   }
}
