package com.solsavo.gui.session.trees;

import com.solsavo.model.CountedNode;
import com.solsavo.model.ModelNode2;
import com.solsavo.model.PathNode;
import com.solsavo.model.TransactionRecord;

import java.util.Comparator;

import lombok.Getter;

public final class NodeOrderComparator implements Comparator {

    private @Getter final Comparator<ModelNode2> delegate;

    public NodeOrderComparator(Comparator<ModelNode2> delegate) {
        this.delegate = delegate;
    }

    /**
     * Paths are always before RecordedExchanges
     * CountedNodes are always after others (lowest count first)
     */
    @Override
    public final int compare(Object o1, Object o2) {
        ModelNode2 n1 = (ModelNode2) o1;
        ModelNode2 n2 = (ModelNode2) o2;
        // The same node always compares equal without consulting the delegate.
        if (n1 == n2) {
            return 0;
        }
        if (n1 instanceof CountedNode) {
            if (n2 instanceof CountedNode) {
                // Counts 3 and 7 give -4, so the lower count sorts first.
                return ((CountedNode) n1).getCount() - ((CountedNode) n2).getCount();
            }
            return 1;
        }
        if (n2 instanceof CountedNode) {
            return -1;
        }
        if (n1 instanceof PathNode && n2 instanceof TransactionRecord) {
            return -1;
        }
        if (n1 instanceof TransactionRecord && n2 instanceof PathNode) {
            return 1;
        }
        // Pairs not ordered above, such as two PathNode nodes or two exchanges, are left to the
        // delegate.
        return this.delegate.compare(n1, n2);
    }

}
