package com.solsavo.gui.session.trees;

import com.solsavo.model.ModelNode2;
import com.solsavo.model.PathNode;

import java.util.List;

/**
 * Keeps all PathNode children in one leading block; other nodes follow in arrival order.
 */
final class PathsFirstList extends AbstractOrganisedModelNodeList {
    PathsFirstList(List<ModelNode2> initialiser) {
        super(initialiser);
    }

    /**
     * Favours PathNode objects over everything else
     */
    @Override
    protected final int insertPoint(ModelNode2 newChild) {
        int size = super.size();
        if (!(newChild instanceof PathNode)) {
            // appending other types is the fastest option
            return size;
        }

        // inserting a PathNode object...
        // begin binary search for the end of the section of PathNode objects
        int low = 0;

        // The binary search relies on the list being PathNodes followed by non-PathNodes, which
        // inserting only here maintains. For example, with [P, P, X] a new PathNode goes to index
        // 2.
        while (low < size) {
            int middle = low + (size - low) / 2;  // low <= mid < size

            if (super.get(middle) instanceof PathNode) {
                // try the right half
                low = ++middle;
            } else {
                // try the left half
                size = middle;
            }
        }
        return low;
    }
}
