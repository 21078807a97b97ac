/*
 * A Runnable queued on the Swing event thread for a blocked transaction; when run, it records the
 * transaction as complete in the table model, just as a normal completion would.
 */
package com.solsavo.gui.frames;

import com.xk72.proxy.ProxyEvent;

import java.util.Objects;

final class TransactionBlockedTask implements Runnable
{
   private ProxyEvent e;
   private ActiveConnectionsListener listener;
   TransactionBlockedTask(ActiveConnectionsListener listener, ProxyEvent e)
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
