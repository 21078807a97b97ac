package com.solsavo.gui.session.list;

import com.solsavo.model.ModelNode2;
import com.solsavo.model.TransactionRecord;
import com.solsavo.model.TransactionRecord;
import com.solsavo.model.TransactionDateComparison;

import java.util.Comparator;

/**
 * Orders transactions by date. On equal dates a TransactionRecord comes before any other
 * transaction, and two of the same kind compare equal.
 */
public final class SessionComparator implements Comparator {
   @Override
   public final int compare(Object obj, Object obj1) {
      ModelNode2 modelNode = (ModelNode2) obj;
      ModelNode2 modelNode1 = (ModelNode2) obj1;
      int compare;
      // Both arguments must be Transactions, or these casts throw ClassCastException.
      if ((compare = TransactionDateComparison.compareDates((TransactionRecord) modelNode, (TransactionRecord) modelNode1)) != 0) {
         return compare;
      } else {
         if (modelNode instanceof TransactionRecord)
            return !(modelNode1 instanceof TransactionRecord) ? -1 : 0;
         return !(modelNode1 instanceof TransactionRecord) ? 0 : 1;
      }
   }
}
