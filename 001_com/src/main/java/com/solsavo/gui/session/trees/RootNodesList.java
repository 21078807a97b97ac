/*
 * A root-level list that keeps CountedNode entries as a tail after all other nodes, ordered by
 * ascending count, with ties kept in arrival order.
 */
package com.solsavo.gui.session.trees;

import com.solsavo.model.CountedNode;
import com.solsavo.model.ModelNode2;

import java.util.List;

final class RootNodesList extends AbstractOrganisedModelNodeList {

    RootNodesList() {
    }

    RootNodesList(List<ModelNode2> children) {
        super(children);
    }
    
    @Override
    protected final int insertPoint(ModelNode2 child) {
        int size = size();
        // Steps back from the end past counted nodes with a larger count, so the child lands after
        // equal counts. For example, with counts [2, 5, 7], inserting a 5 skips the 7 and returns
        // 2.
        if (child instanceof CountedNode) {
            int childCount = ((CountedNode) child).getCount();
            for (int i = size; i > 0; ) {
                i--;
                Object object = super.get(i);
                if (object instanceof CountedNode && ((CountedNode) object).getCount() > childCount) {
                    size--;
                } else {
                    break;
                }
            }
        } else {
            // A non-counted child goes just before the trailing counted block; an empty list
            // yields 0.
            for (int i = size; i > 0; ) {
                i--;
                Object object = get(i);
                if (object instanceof CountedNode) {
                    size--;
                } else {
                    break;
                }
            }
        }
        return size;
    }

}
