/*
 * Forwards proxy callbacks, which arrive on proxy threads, to the active-connections table by
 * queuing one small Runnable per event onto the Swing event thread, where each task updates
 * frame.activeTableModel. Each transaction is tracked by an attribute on its ProxyEvent, keyed by
 * ActiveConnectionsFrame.lock. transactionConnect sets it to TRUE. The first complete, exception,
 * blocked or cancel callback resets it to FALSE and queues a task, so at most one ending task
 * follows each started transaction. Events whose transaction was never marked queue nothing.
 */
package com.solsavo.gui.frames;

import com.xk72.proxy.Connection;
import com.xk72.proxy.ProxyAdapter;
import com.xk72.proxy.ProxyEvent;

import java.util.Objects;

import javax.swing.SwingUtilities;

final class ActiveConnectionsListener extends ProxyAdapter
{
   /**
    * Package-visible so that the queued tasks can reach the frame's table model through this
    * listener.
    */
   final ActiveConnectionsFrame frame;
   
   ActiveConnectionsListener(ActiveConnectionsFrame frame)
   {
      super();
      Objects.requireNonNull(frame);
      this.frame = frame;
   }
   
   @Override
   public final void connectionEstablished(Connection connection)
   {
      // invokeLater queues tasks in call order, so an add for a connection is applied before a
      // later remove of it.
      SwingUtilities.invokeLater(new AddConnectionTask(this, connection));
   }

   @Override
   public final void connectionTerminated(Connection connection)
   {
      SwingUtilities.invokeLater(new RemoveConnectionTask(this, connection));
   }
   
   @Override
   public final void connectedToRemote(ProxyEvent e)
   {
      // Events without a connection are dropped here, and transactionConnect drops them too, so
      // they are never marked and their ending callbacks queue nothing.
      if (e.getConnection() == null)
         return;
   
      SwingUtilities.invokeLater(new RemoteConnectionTask(this, e));
   }
   
   @Override
   public final void transactionConnect(ProxyEvent e)
   {
      if (e.getConnection() == null)
         return;

      // A TRUE marker means a start was already recorded and no ending event has reset it yet.
      if (isTransactionMarked(e))
         throw new IllegalStateException("Transaction connected twice?");
      e.setAttribute(ActiveConnectionsFrame.lock, Boolean.TRUE);
      
      SwingUtilities.invokeLater(new TransactionStartedTask(this, e));
   }
   
   @Override
   public final void transactionComplete(ProxyEvent e)
   {
      if (isTransactionMarked(e))
      {
         // Resetting the marker before queuing means a repeated ending callback for the same event
         // finds FALSE and queues no second task.
         e.setAttribute(ActiveConnectionsFrame.lock, Boolean.FALSE);
         
         SwingUtilities.invokeLater(new TransactionCompleteTask(this, e));
      }
   }
   
   private final static boolean isTransactionMarked(ProxyEvent e)
   {
      Boolean b;
      // A missing attribute (null) counts as unmarked; a non-null value is unboxed and compared
      // with true.
      return (b = (Boolean) e.getAttribute(ActiveConnectionsFrame.lock)) != null && b == true;
   }
   
   @Override
   public final void transactionException(ProxyEvent e)
   {
      if (isTransactionMarked(e))
      {
         e.setAttribute(ActiveConnectionsFrame.lock, Boolean.FALSE);
         
         SwingUtilities.invokeLater(new TransactionExceptionTask(this, e));
      }
   }
   
   @Override
   public final void transactionBlocked(ProxyEvent e)
   {
      if (isTransactionMarked(e))
      {
         e.setAttribute(ActiveConnectionsFrame.lock, Boolean.FALSE);
         
         SwingUtilities.invokeLater(new TransactionBlockedTask(this, e));
      }
   }
   
   @Override
   public final void cancelTransaction(ProxyEvent e)
   {
      if (isTransactionMarked(e))
      {
         e.setAttribute(ActiveConnectionsFrame.lock, Boolean.FALSE);
         
         SwingUtilities.invokeLater(new TransactionCancelledTask(this, e));
      }
   }
}
