/*
 * Tree model listener that expands the root's only child when the tree comes to have exactly one
 * root child that is an Encrypted or Unfocused group node. It remembers whether the tree was
 * already in that state, so the expansion happens once, on the change into that state, and later
 * events do not re-expand a group the user collapsed. Changes to existing nodes are ignored.
 */
package com.solsavo.gui.session.trees;

import javax.swing.JTree;
import javax.swing.event.TreeModelEvent;
import javax.swing.event.TreeModelListener;
import javax.swing.tree.TreeModel;
import javax.swing.tree.TreePath;

/* package */ final class SingleRootExpander implements TreeModelListener {

  private final JTree tree;
  private boolean wasSingleRoot;

  /* package */ SingleRootExpander(final JTree tree) {
    this.tree = tree;
    // Records the starting state, so a tree that already has a single group does not expand on its
    // first event.
    wasSingleRoot = hasSingleRootChild();
  }

  @Override
  public final void treeNodesChanged(final TreeModelEvent event) {
  }

  @Override
  public final void treeNodesInserted(final TreeModelEvent event) {
    refresh();
  }

  @Override
  public final void treeNodesRemoved(final TreeModelEvent event) {
    refresh();
  }

  @Override
  public final void treeStructureChanged(final TreeModelEvent event) {
    refresh();
  }

  private void refresh() {
    final boolean isSingleRoot;
    // Expands only on a change from false to true; the stored state is updated after every event
    // either way.
    if ((isSingleRoot = hasSingleRootChild()) && !wasSingleRoot) {
      expandRootChild();
    }
    wasSingleRoot = isSingleRoot;
  }

  private boolean hasSingleRootChild() {
    final TreeModel model;
    // Reads the tree's current model on each call, so a replaced model is picked up.
    final Object root = (model = tree.getModel()).getRoot();
    if (model.getChildCount(root) != 1) {
      return false;
    }

    final Object rootChild;
    return (rootChild = model.getChild(root, 0)) instanceof EncryptedNode || rootChild instanceof
        UnfocusedNode;
  }

  private void expandRootChild() {
    final TreeModel model;
    final Object root = (model = tree.getModel()).getRoot();
    final Object rootChild = model.getChild(root, 0);
    tree.expandPath(new TreePath(new Object[]{root,
                                              rootChild}));
  }

}
