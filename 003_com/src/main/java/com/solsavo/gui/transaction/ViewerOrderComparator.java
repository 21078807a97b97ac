/*
 * Raw Comparator that sorts TransactionViewer objects by ascending selection index, so viewers
 * with indices 3 and 1 sort as 1 then 3; other object types throw ClassCastException.
 */
package com.solsavo.gui.transaction;

import com.solsavo.gui.transaction.viewers.TransactionViewer;

import java.util.Comparator;

final class ViewerOrderComparator implements Comparator {
    @Override
    public final int compare(Object objLeft, Object objRight) {
        TransactionViewer left = (TransactionViewer) objLeft;
        TransactionViewer right = (TransactionViewer) objRight;
        int leftPos = left.getSelectionIndex();
        int rightPos = right.getSelectionIndex();

        // Comparing rather than subtracting keeps the sign right even for extreme indices, where
        // leftPos - rightPos would overflow.
        if (leftPos < rightPos) {
            return -1;
        } else if (leftPos > rightPos) {
            return 1;
        } else {
            return 0;
        }
    }
}
