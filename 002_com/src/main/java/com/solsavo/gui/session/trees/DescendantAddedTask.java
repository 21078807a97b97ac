/*
 * Runnable that carries one added-descendant notice, its source node and new subject, and replays
 * it as an insertChild call on the owner's delegate when run.
 */
package com.solsavo.gui.session.trees;

import com.solsavo.model.ModelNode2;

import java.util.Objects;

final class DescendantAddedTask implements Runnable {
    private ModelNode2 source;
    private ModelNode2 subject;
    private SessionTreeModel owner;

    DescendantAddedTask(SessionTreeModel model, ModelNode2 source, ModelNode2 subject) {
        this.source = source;
        this.subject = subject;
        owner = Objects.requireNonNull(model);
    }

    @Override
    public final void run() {
        this.owner.delegate.insertChild(this.source, this.subject);
    }
}
