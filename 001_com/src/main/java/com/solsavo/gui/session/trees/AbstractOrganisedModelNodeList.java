/*
 * Keeps model nodes in an order set by the subclass: every add, whether single, bulk or from the
 * constructor, goes through add, which inserts at the index insertPoint returns instead of
 * appending.
 */
package com.solsavo.gui.session.trees;

import com.solsavo.model.ModelNode2;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

abstract class AbstractOrganisedModelNodeList extends ArrayList<ModelNode2> {

    AbstractOrganisedModelNodeList() {
    }

    AbstractOrganisedModelNodeList(List<ModelNode2> children) {
        super(children.isEmpty() ? 1 : children.size());
        addAll(children);
    }

    @Override
    public boolean addAll(Collection<? extends ModelNode2> c) {
        for (ModelNode2 modelNode2 : c) {
            add(modelNode2);
        }

        // Returns true even when the collection is empty.
        return true;
    }

    @Override
    public boolean add(ModelNode2 child) {
        super.add(insertPoint(child), child);
        return true;
    }

    protected abstract int insertPoint(ModelNode2 child);

}
