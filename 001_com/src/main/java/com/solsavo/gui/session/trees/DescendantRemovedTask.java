/*
 * Deferred removal: SessionTreeModel queues one with SwingUtilities.invokeLater for each child or
 * descendant removal event, and run passes the parent and the removed child to
 * SessionRootNode.removeNode on the Swing event thread.
 */
package com.solsavo.gui.session.trees;

import com.solsavo.model.ModelNode2;

final class DescendantRemovedTask implements Runnable {

    private ModelNode2 source;
    private ModelNode2 subject;
    private SessionTreeModel owner;

    DescendantRemovedTask(SessionTreeModel owner, ModelNode2 source, ModelNode2 subject) {
        this.owner = owner;
        this.source = source;
        this.subject = subject;
    }

    @Override
    public final void run() {
        this.owner.sessionRoot.removeNode(this.source, this.subject);
    }
}
