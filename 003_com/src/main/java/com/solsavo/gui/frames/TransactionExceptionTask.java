/*
 * A Runnable queued on the Swing event thread when a transaction fails; when run, it records the
 * transaction as complete in the table model, the same as a normal completion.
 */
package com.solsavo.gui.frames;

import com.xk72.proxy.ProxyEvent;

import java.util.Objects;

final class TransactionExceptionTask implements Runnable
{
   private ProxyEvent e;
   private ActiveConnectionsListener listener;
   
   TransactionExceptionTask(ActiveConnectionsListener listener, ProxyEvent e)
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
