/*
 * Runnable that, when run, re-sorts one node's children by calling sortChildren with a captured
 * comparator on the builder of a SessionTreeModel2, so the sort can be queued for later; only the
 * model is checked for null.
 */
package com.solsavo.gui.session.trees;

import com.solsavo.model.ModelNode2;

import java.util.Comparator;
import java.util.Objects;

final class SortTask implements Runnable {

  private ModelNode2 node;
  private Comparator comparator;
  private SessionTreeModel2 This;

  /* package */ SortTask(
      final SessionTreeModel2 treeModel,
      final ModelNode2 node,
      final Comparator comparator
  ) {
    super();
    this.node = node;
    this.comparator = comparator;
    Objects.requireNonNull(treeModel);
    this.This = treeModel;
  }

  @Override
  public final void run() {
    this.This.builder.sortChildren(this.node, this.comparator);
  }
}
