/*
 * Orders nodes for the sorted list in SequenceNavigation, using
 * TransactionDateComparison.compareDates first. On a tie between two TransactionRecords, the one
 * whose getParent2 is the other sorts first. After that, a TransactionRecord sorts before any
 * other node, and otherwise the result is 0.
 */
package com.solsavo.gui.session.nodes;

import com.solsavo.model.ModelNode2;
import com.solsavo.model.DatedItem;
import com.solsavo.model.TransactionDateComparison;
import com.solsavo.model.TransactionRecord;

import java.util.Comparator;

/**
 * Orders nodes by their DatedItem position. Both arguments must implement DatedItem or the cast fails.
 */
public final class NodeComparator implements Comparator {
   @Override
   public final int compare(Object object, Object otherObject) {
      ModelNode2 node = (ModelNode2)object;
      ModelNode2 otherNode = (ModelNode2)otherObject;
      int result;
      if ((result = TransactionDateComparison.compareDates((DatedItem)node, (DatedItem)otherNode)) != 0) {
         return result;
      } else {
         if (node instanceof TransactionRecord && otherNode instanceof TransactionRecord) {
            TransactionRecord tran1 = (TransactionRecord)node;
            TransactionRecord tran2 = (TransactionRecord)otherNode;
            // If b.getParent2() is a, then compare(b, a) is -1 and compare(a, b) is 1, so on equal
            // dates b precedes a in either argument order.
            if (tran1.getParent2() == tran2) {
               return -1;
            }

            if (tran2.getParent2() == tran1) {
               return 1;
            }
         }

         // Transactions sort before other nodes of equal order
         if (node instanceof TransactionRecord) {
            if (!(otherNode instanceof TransactionRecord)) {
               return -1;
            }
         } else if (otherNode instanceof TransactionRecord) {
            return 1;
         }

         return 0;

      }
   }
}
