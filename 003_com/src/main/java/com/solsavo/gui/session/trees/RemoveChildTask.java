/*
 * Runnable that, when run, removes a captured child from a captured parent through the builder of
 * a SessionTreeModel2, so the removal can be queued for later; only the model is checked for null.
 */
package com.solsavo.gui.session.trees;

import com.solsavo.model.ModelNode2;

import java.util.Objects;

final class RemoveChildTask implements Runnable {

  private ModelNode2 parent;
  private ModelNode2 child;
  private SessionTreeModel2 This;

  /* package */ RemoveChildTask(
      final SessionTreeModel2 model,
      final ModelNode2 parent,
      final ModelNode2 child
  ) {
    super();
    this.parent = parent;
    this.child = child;
    Objects.requireNonNull(model);
    this.This = model;
  }

  @Override
  public final void run() {
    This.builder.removeChild(parent, child);
  }
}
