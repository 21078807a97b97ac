package com.solsavo.gui.session.sequence;

import com.solsavo.model.DateComparator;
import com.solsavo.model.DatedItem;
import com.solsavo.model.ModelNode2;
import com.solsavo.model.RecordedTransaction;

import java.util.Comparator;

/**
 * Orders nodes by date. On equal dates a RecordedTransaction sorts first, and two nodes of the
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
      if ((result = DateComparator.compareDates((DatedItem)node1, (DatedItem)node2)) != 0) {
         return result;
      } else {
         // Same date: recorded transactions come before other nodes
         if (first instanceof RecordedTransaction) {
            if (!(node2 instanceof RecordedTransaction)) {
               return -1;
            }
         } else if (node2 instanceof RecordedTransaction) {
            return 1;
         }

         return 0;
      }
   }
}
