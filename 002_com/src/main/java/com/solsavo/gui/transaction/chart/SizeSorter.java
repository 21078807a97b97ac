/*
 * Orders transaction nodes by their getDuration() value, compared as Long in ascending order. A
 * node that is not a TransactionRecord throws ClassCastException.
 */
package com.solsavo.gui.transaction.chart;

import com.solsavo.model.ModelNode2;
import com.solsavo.model.NodeSorter;
import com.solsavo.model.TransactionRecord;

class SizeSorter extends NodeSorter
{
    @Override
    protected final int compare(final Object o, final Object obj) {
        return ((Long)o).compareTo((Long)obj);
    }
    
    @Override
    protected Object sortKey(final ModelNode2 modelNode) {
        return ((TransactionRecord)modelNode).getDuration();
    }
}
