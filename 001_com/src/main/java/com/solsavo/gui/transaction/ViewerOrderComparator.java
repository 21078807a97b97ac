/*
 * Orders viewers by ascending getTabIndex for TransactionViewerTabs' sortedViewers. Ties return 0,
 * and Collections.sort is stable, so viewers with equal indexes keep their list order.
 */
package com.solsavo.gui.transaction;

import com.solsavo.gui.transaction.viewers.TransactionViewer;

import java.util.Comparator;

/**
 * A utility class for sorting viewers
 *
 */
final class ViewerOrderComparator implements Comparator
{
    @Override
    public final int compare(Object o1, Object o2)
    {
        TransactionViewer v1 = (TransactionViewer) o1;
        TransactionViewer v2 = (TransactionViewer) o2;

        int index1, index2;
        // Comparing instead of subtracting keeps extreme index values from overflowing.
        if ((index1 = v1.getTabIndex()) < (index2 = v2.getTabIndex()))
        {
            return -1;
        }
        else if (index1 > index2)
        {
            return 1;
        }
        return 0;
    }
}
