/*
 * Visitor with one visit overload per model type, including the validator types. Nodes call
 * visitor.visit(this) from accept, so the overload is chosen by the node's own static type.
 */
package com.solsavo.model;

import com.solsavo.validator.ValidatedTransaction;
import com.solsavo.validator.ValidatorVisitor;

public interface ModelVisitor {
    public void visit(TransactionView event);
    public void visit(HostNode node);
    public void visit(ResourceNode node);
    public void visit(ProfilePathDocumentListener session);
    public void visit(RecordedTransaction txn);
    public void visit(ValidatorVisitor validator);
    public void visit(ValidatedTransaction validatedTxn);
}
