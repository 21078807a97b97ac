/*
 * Declares one visit overload per model node type, so a node's accept method picks the overload
 * for its own type by calling visitor.visit(this), as Host2 and TransactionPair do.
 */
package com.solsavo.model;

import com.solsavo.validator.ValidatedTransaction;
import com.solsavo.validator.ValidatorVisitor;

/**
 * Visitor dispatched on the type of a model node.
 */
public interface ModelVisitor {

  public void visit(TransactionPair transactionPair);

  public void visit(Host2 host);

  public void visit(PathNode pathNode);

  public void visit(Session2 session2);

  public void visit(TransactionRecord transactionRecord);

  public void visit(ValidatorVisitor validatorVisitor);

  public void visit(ValidatedTransaction validatedTransaction);

}
