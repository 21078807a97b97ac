package com.solsavo.model;

import com.solsavo.validator.GroupVisitor;
import com.solsavo.validator.ValidationTransaction;

/**
 * Double dispatch target: each node's accept calls the one method for its own type.
 */
public interface ModelVisitor {
  
  void visit(TransactionPair pair);
  
  void visit(Host2 host);
  
  void visit(PathNode path);
  
  void visit(Session2 request);
  
  void visit(TransactionRecord record);
  
  void visit(GroupVisitor validationNode);
  
  void visit(ValidationTransaction validationGroup);
  
}
