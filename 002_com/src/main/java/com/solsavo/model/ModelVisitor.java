package com.solsavo.model;

import com.solsavo.validator.ValidationRule;
import com.solsavo.validator.ValidationTarget;

/**
 * Visitor dispatched on the type of a model node.
 */
public interface ModelVisitor {

  /**
   * Each node's accept calls visit(this), so a new node type needs its own overload here.
   */
  public void visit(TransactionPair transactionPair);

  public void visit(Host2 host);

  public void visit(PathNode pathNode);

  public void visit(Session2 session2);

  public void visit(TransactionRecord transactionRecord);

  public void visit(ValidationRule validationRule);

  public void visit(ValidationTarget validationTarget);

}
