/*
 * Runnable that captures a node and a comparator, which may be null, and when run passes both to
 * sort on the owner's delegate; a null owner fails at construction.
 */
package com.solsavo.gui.session.trees;

import com.solsavo.model.ModelNode2;

import java.util.Comparator;
import java.util.Objects;

final class SortNodesTask implements Runnable {
    private ModelNode2 node;
    private Comparator comparator;
    private SessionTreeModel owner;

    SortNodesTask(SessionTreeModel model, ModelNode2 node, Comparator comparator) {
        this.node = node;
        this.comparator = comparator;
        owner = Objects.requireNonNull(model);
    }

    @Override
    public final void run() {
        this.owner.delegate.sort(this.node, this.comparator);
    }
}
