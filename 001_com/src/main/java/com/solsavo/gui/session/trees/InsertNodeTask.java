/*
 * Runnable that captures its arguments and later calls insertNode on the owner's sessionRoot,
 * passing node as the parent and target as the child.
 */
package com.solsavo.gui.session.trees;

import com.solsavo.model.ModelNode2;

final class InsertNodeTask implements Runnable {

    private ModelNode2 node;
    private ModelNode2 target;
    private SessionTreeModel owner;

    InsertNodeTask(SessionTreeModel owner, ModelNode2 node, ModelNode2 target) {
        this.owner = owner;
        this.node = node;
        this.target = target;
    }

    @Override
    public final void run() {
        owner.sessionRoot.insertNode(node, target);
    }

}
