/*
 * Adapts a SessionFilterModel to NodeFilter: a transaction record is accepted when its location
 * matches the model's location patterns, a transaction pair is judged by its host record, and any
 * other node is rejected.
 */
package com.solsavo.gui.session;

import com.solsavo.model.ModelNode2;
import com.solsavo.model.NodeFilter;
import com.solsavo.model.TransactionPair;
import com.solsavo.model.TransactionRecord;

import org.eclipse.jdt.annotation.NonNull;

final class SessionFilterAdapter implements NodeFilter {
   private SessionFilterModel filter;

   public SessionFilterAdapter(SessionFilterModel filter) {
      this.filter = filter;
   }

   @Override
   public final boolean matches(@NonNull ModelNode2 node) {
      if(node instanceof TransactionRecord) {
         return this.acceptsTransaction((TransactionRecord)node);
      } else {
         return node instanceof TransactionPair?this.acceptsTransaction(((TransactionPair)node).getHost()):false;
      }
   }

   private boolean acceptsTransaction(TransactionRecord transaction) {
      // matchesLocation builds the location from the record's protocol, host and actual port.
      return this.filter.matchesLocation(transaction);
   }
}
