/*
 * Deferred refresh: SessionTreeModel queues one with SwingUtilities.invokeLater for each change
 * event that isn't peripheral, and run asks the session root node to refresh the changed node on
 * the Swing event thread.
 */
package com.solsavo.gui.session.trees;

import com.solsavo.model.ModelNode2;

final class DescendantChangedTask implements Runnable {

    private ModelNode2 source;
    private SessionTreeModel owner;

    DescendantChangedTask(SessionTreeModel owner, ModelNode2 source) {
        this.owner = owner;
        this.source = source;
    }

    @Override
    public final void run() {
        this.owner.sessionRoot.refreshNode(this.source);
    }
}
