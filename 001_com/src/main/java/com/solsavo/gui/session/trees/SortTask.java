/*
 * Runnable that captures an owner, a node and a comparator so that one sortChildren call on the
 * owner's sessionRoot can run later, on whatever thread executes it.
 */
package com.solsavo.gui.session.trees;

import com.solsavo.model.ModelNode2;

import java.util.Comparator;

final class SortTask implements Runnable {

    private ModelNode2 node;
    private Comparator comparator;
    private SessionTreeModel owner;

    SortTask(SessionTreeModel owner, ModelNode2 node, Comparator comparator) {
        this.owner = owner;
        this.node = node;
        this.comparator = comparator;
    }

    @Override
    public final void run() {
        owner.sessionRoot.sortChildren(node, comparator);
    }

}
