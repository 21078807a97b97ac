/*
 * Shuts down the connection behind a transaction when the "Terminate" action fires. A null
 * transaction, or one whose getConnection returns null, makes the action do nothing.
 */
package com.solsavo.gui.transaction.actions;

import com.solsavo.model.TransactionRecord;
import com.xk72.proxy.Connection;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

public class TerminateAction extends AbstractAction {
   
   private final TransactionRecord transaction;
   
   public TerminateAction(TransactionRecord rq) {
      super("Terminate");
      this.transaction = rq;
   }

   @Override
   public void actionPerformed(ActionEvent e) {
      if (transaction!=null) {
         // Terminate the transaction's connection
         final Connection c = transaction.getConnection();
         if (c != null) {
            c.shutdown();
         }
      }
   }
}
