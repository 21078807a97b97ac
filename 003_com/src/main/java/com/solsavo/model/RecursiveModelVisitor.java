/*
 * Walks the model depth first. The visits for Host2, PathNode, Session2 and ValidatorVisitor are
 * final and always descend into the children. The visits for TransactionPair, TransactionRecord
 * and ValidatedTransaction do nothing, so subclasses override only these to act on the nodes they
 * reach.
 */
package com.solsavo.model;

import com.solsavo.validator.ValidatedTransaction;
import com.solsavo.validator.ValidatorVisitor;

public abstract class RecursiveModelVisitor implements ModelVisitor {

    /**
     * Visits each array element in turn without taking any lock.
     */
    protected final void visitAll(ModelNode2[] nodes) {
        for (ModelNode2 node : nodes)
            node.accept(this);
    }

    @Override
    public void visit(TransactionPair transactionView) {
        // nothing
    }

    @Override
    public final void visit(Host2 node) {
        visitChildren(node);
    }

    @Override
    public final void visit(PathNode node) {
        visitChildren(node);
    }

    @Override
    public final void visit(Session2 node) {
        visitChildren(node);
    }

    @Override
    public void visit(TransactionRecord transaction) {
        // nothing
    }

    @Override
    public final void visit(ValidatorVisitor visitor) {
        visitChildren(visitor);
    }

    @Override
    public void visit(ValidatedTransaction vt) {
        // nothing
    }

    /**
     * Holds the node's monitor while iterating its children. Nested visits lock each child in
     * turn, so locks are always taken parent before child.
     */
    private void visitChildren(ModelNode2 node) {
        synchronized (node) {
            for (ModelNode2 child : node.getChildren())
                child.accept(this);
        }
    }

}
