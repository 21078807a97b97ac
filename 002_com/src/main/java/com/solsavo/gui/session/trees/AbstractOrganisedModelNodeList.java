package com.solsavo.gui.session.trees;

import com.solsavo.model.ModelNode2;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * A list whose order is decided by insertPoint on every add, so callers never choose positions.
 */
abstract class AbstractOrganisedModelNodeList extends ArrayList<ModelNode2> {
    /**
     * Creates an empty list
     */
    AbstractOrganisedModelNodeList() {
    }

    /**
     * Creates a new list and inserts the contents of the supplied list in
     * proper order
     *
     * @param list
     */
    AbstractOrganisedModelNodeList(List<ModelNode2> list) {
        super(list.isEmpty() ? 1 : list.size());
        // addAll goes through add, so the source nodes are placed one by one rather than copied in
        // their given order.
        addAll(list);
    }

    @Override
    public boolean addAll(Collection<? extends ModelNode2> c) {
        // we don't want to just add the contents of c to the end of the array
        for (ModelNode2 node : c) {
            add(node);
        }
        // Always reports a change, even when c is empty.
        return true;
    }

    @Override
    public boolean add(ModelNode2 newChild) {
        // insertPoint must return a value from 0 to size(), or super.add throws
        // IndexOutOfBoundsException.
        super.add(insertPoint(newChild), newChild);
        return true;
    }

    /**
     * Determine where to insert the given node into the list.
     *
     * @param newChild
     * @return the index at which to place <tt>newChild</tt>
     */
    protected abstract int insertPoint(ModelNode2 newChild);
}
