/*
 * Callbacks with one method per model node type. Each node's accept calls the matching method, for
 * example visitHost from Host2 and visitPath from Path2, so a visitor handles each kind without
 * type checks.
 */
package com.solsavo.model;

import com.solsavo.validator.GroupVisitor;
import com.solsavo.validator.ValidationTransaction;

public interface ModelVisitor {
  
  void visitSession(TransactionPair pair);
  
  void visitHost(Host2 host);
  
  void visitPath(Path2 path);
  
  void visitRequest(Session2 request);
  
  void visitConnection(RecordedExchange record);
  
  void visitValidationNode(GroupVisitor validationNode);
  
  void visitValidationGroup(ValidationTransaction validationGroup);
  
}
