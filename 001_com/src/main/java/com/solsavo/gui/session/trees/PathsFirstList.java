/*
 * A child list that keeps every Path2 node ahead of all other nodes, in arrival order within each
 * group.
 */
package com.solsavo.gui.session.trees;

import com.solsavo.model.ModelNode2;
import com.solsavo.model.Path2;

import java.util.List;

final class PathsFirstList extends AbstractOrganisedModelNodeList {

    PathsFirstList(List<ModelNode2> children) {
        super(children);
    }
    
    @Override
    protected final int insertPoint(ModelNode2 child) {
        int size = super.size();
        // Non-path nodes always go at the end.
        if (!(child instanceof Path2)) {
            return size;
        }
        // Binary search for the first non-Path2 entry, which relies on paths forming a prefix. For
        // example, [P, P, X] gives mid 1, then min 2, then mid 2, then max 2, so the new path goes
        // in at 2.
        int min = 0;
        int max = size;
        while (min < max) {
            int mid = min + ((max - min) / 2);
            Object object = super.get(mid);
            if (!(object instanceof Path2)) {
                max = mid;
            } else {
                min = mid + 1;
            }
        }
        return min;
    }

}
