package com.solsavo.gui.session.sequence;

import com.solsavo.model.TransactionDateComparison;
import com.solsavo.model.DatedItem;
import com.solsavo.model.ModelNode2;
import com.solsavo.model.TransactionRecord;

import java.util.Comparator;

/**
 * Orders nodes by date. On equal dates a TransactionRecord sorts first, and two nodes of the
 * same kind compare equal.
 */
public final class NodeOrderComparator implements Comparator {
   @Override
   public final int compare(Object object1, Object object2) {
      ModelNode2 node1 = (ModelNode2)object1;
      ModelNode2 node2 = (ModelNode2)object2;
      ModelNode2 first = node1;
      int result;
      // Both arguments must be DatedItem, or the cast throws ClassCastException.
      if ((result = TransactionDateComparison.compareDates((DatedItem)node1, (DatedItem)node2)) != 0) {
         return result;
      } else {
         // Same date: recorded transactions come before other nodes
         if (first instanceof TransactionRecord) {
            if (!(node2 instanceof TransactionRecord)) {
               return -1;
            }
         } else if (node2 instanceof TransactionRecord) {
            return 1;
         }

         return 0;
      }
   }
}
