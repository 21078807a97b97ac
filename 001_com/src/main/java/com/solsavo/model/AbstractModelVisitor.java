/*
 * Walks the model tree as a visitor. Host, path, request and validation-node visits are final and
 * recurse into every child. Session, connection and validation-group visits are empty hooks for
 * subclasses to override. A walk starts from acceptAll on an array of roots, and each node's
 * accept calls back into the matching visit method.
 */
package com.solsavo.model;

import com.solsavo.validator.GroupVisitor;
import com.solsavo.validator.ValidationTransaction;

public abstract class AbstractModelVisitor implements ModelVisitor {
  
  protected final void acceptAll(final ModelNode2[] nodes) {
    for (final ModelNode2 node : nodes) {
      node.accept(this);
    }
  }
  
  @Override
  public void visitSession(final TransactionPair pair) {
  }
  
  @Override
  public final void visitHost(final Host2 host) {
    visitChildren(host);
  }
  
  @Override
  public final void visitPath(final Path2 path) {
    visitChildren(path);
  }
  
  @Override
  public final void visitRequest(final Session2 session) {
    visitChildren(session);
  }
  
  @Override
  public void visitConnection(final RecordedExchange exchange) {
  }
  
  @Override
  public final void visitValidationNode(final GroupVisitor gruoup) {
    visitChildren(gruoup);
  }
  
  @Override
  public void visitValidationGroup(final ValidationTransaction validationTransaction) {
  }
  
  private void visitChildren(final ModelNode2 node) {
    // The child list is a live view guarded by the node's monitor, which addChild, removeChild and
    // sortChildren also take, so holding it keeps the list from changing mid-iteration.
    synchronized (node) {
      for (final ModelNode2 child : node.getChildren()) {
        child.accept(this);
      }
    }
  }
  
}
