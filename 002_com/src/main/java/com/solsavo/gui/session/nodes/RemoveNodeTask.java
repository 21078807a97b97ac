/*
 * Runnable that SequenceNavigation.modelDescendantRemoved queues on the Swing event thread; run
 * calls the owner's removeNode, which does nothing for a node not in the list.
 */
package com.solsavo.gui.session.nodes;

import com.solsavo.model.ModelNode2;

import java.util.Objects;

final class RemoveNodeTask implements Runnable {
    private SequenceNavigation owner;
    private ModelNode2 node;

    RemoveNodeTask(SequenceNavigation ownerNavigation, ModelNode2 modelNode2) {
        node = modelNode2;
        Objects.requireNonNull(ownerNavigation);
        owner = ownerNavigation;
    }

    @Override
    public final void run() {
        owner.removeNode(node);
    }
}
