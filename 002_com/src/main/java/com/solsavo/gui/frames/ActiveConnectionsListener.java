/*
 * Forwards proxy connection and transaction callbacks to the active-connections frame. Each
 * callback wraps its data in a Runnable and queues it with SwingUtilities.invokeLater, so the
 * frame's table model is changed on the event dispatch thread. A Boolean attribute on each
 * ProxyEvent, keyed by ActiveConnectionsFrame.lock, records whether a transaction is open.
 * transactionConnect sets it TRUE. The complete, exception, blocked and cancel callbacks queue
 * their task only while it is TRUE, and they set it back to FALSE first.
 */
package com.solsavo.gui.frames;

import com.xk72.proxy.Connection;
import com.xk72.proxy.ProxyAdapter;
import com.xk72.proxy.ProxyEvent;

import javax.swing.SwingUtilities;

final class ActiveConnectionsListener extends ProxyAdapter {
   /**
    * Package-visible so the queued tasks can reach the frame's activeTableModel through the
    * listener.
    */
   final ActiveConnectionsFrame frame;

   ActiveConnectionsListener(ActiveConnectionsFrame frame) {
      this.frame = frame;
   }

   @Override
   public final void connectionEstablished(Connection connection) {
       SwingUtilities.invokeLater(new AddConnectionTask(this, connection));
   }

   @Override
   public final void connectionTerminated(Connection connection) {
      SwingUtilities.invokeLater(new RemoveConnectionTask(this, connection));
   }

   @Override
   public final void connectedToRemote(final ProxyEvent event) {
      // An event without a connection queues no task and leaves the attribute unset.
      if (event.getConnection() == null) {
         return;
      }
      SwingUtilities.invokeLater(new RemoteConnectionTask(this, event));
   }

   @Override
   public final void transactionConnect(final ProxyEvent event) {
      if (event.getConnection() == null) {
         return;
      }
      // A second connect for the same event throws instead of starting a second transaction row.
      if (isTransactionActive(event)) {
         throw new IllegalStateException("Transaction connected twice?");
      }
      // Set before queueing, so the ending callbacks that follow find the transaction open.
      event.setAttribute(ActiveConnectionsFrame.lock, Boolean.TRUE);
      SwingUtilities.invokeLater(new TransactionStartedTask(this, event));
   }

   @Override
   public final void transactionComplete(final ProxyEvent event) {
      if (isTransactionActive(event)) {
         // Resetting to FALSE makes any later ending callback for the same event find it closed
         // and queue nothing.
         event.setAttribute(ActiveConnectionsFrame.lock, Boolean.FALSE);
         SwingUtilities.invokeLater(new TransactionCompleteEventTask(this, event));
      }
   }

   /**
    * A missing attribute counts as inactive, as for an event that never reached
    * transactionConnect: null gives false, FALSE gives false, and only TRUE gives true.
    */
   private static boolean isTransactionActive(final ProxyEvent event) {
      Boolean attribute;
      return (attribute = (Boolean)event.getAttribute(ActiveConnectionsFrame.lock)) != null && attribute;
   }

   @Override
   public final void transactionException(final ProxyEvent event) {
      if (isTransactionActive(event)) {
         event.setAttribute(ActiveConnectionsFrame.lock, Boolean.FALSE);
         SwingUtilities.invokeLater(new TransactionCompleteTask(this, event));
      }
   }

   @Override
   public final void transactionBlocked(final ProxyEvent event) {
      if (isTransactionActive(event)) {
         event.setAttribute(ActiveConnectionsFrame.lock, Boolean.FALSE);
         SwingUtilities.invokeLater(new TransactionCompleteTask2(this, event));
      }
   }

   @Override
   public final void cancelTransaction(final ProxyEvent event) {
      if (isTransactionActive(event)) {
         event.setAttribute(ActiveConnectionsFrame.lock, Boolean.FALSE);
         SwingUtilities.invokeLater(new TransactionCancelTask(this, event));
      }
   }
}
