/*
 * Node filter that accepts transaction records that are not tunnels, and transaction pairs whose
 * host record is not a tunnel; every other kind of node is rejected.
 */
package com.solsavo.gui.session;

import com.solsavo.model.ModelNode2;
import com.solsavo.model.NodeFilter;
import com.solsavo.model.TransactionPair;
import com.solsavo.model.TransactionRecord;

import org.eclipse.jdt.annotation.NonNull;

final class IncompleteFilter implements NodeFilter {
   @Override
   public final boolean matches(@NonNull ModelNode2 node) {
      if(node instanceof TransactionRecord) {
         return !((TransactionRecord)node).isTunnel();
      } else if(node instanceof TransactionPair) {
         // A pair is judged solely by its host record.
         return !((TransactionPair)node).getHost().isTunnel();
      } else {
         return false;
      }
   }
}
