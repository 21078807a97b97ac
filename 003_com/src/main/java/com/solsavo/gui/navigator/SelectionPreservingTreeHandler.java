/*
 * Tree model handler that passes structure-changed and nodes-removed events to JTree's default
 * handling unless they are SelectionPreservingTreeModelEvents, which it ignores.
 */
package com.solsavo.gui.navigator;

import com.solsavo.gui.session.trees.SelectionPreservingTreeModelEvent;

import javax.swing.JTree;
import javax.swing.event.TreeModelEvent;

final class SelectionPreservingTreeHandler extends JTree.TreeModelHandler {
  SelectionPreservingTreeHandler(NavigatorJTree tree) {
    // TreeModelHandler is an inner class of JTree, so its constructor needs the enclosing tree
    // instance.
    tree.super();
  }

  @Override
  public final void treeStructureChanged(TreeModelEvent event) {
    if (!(event instanceof SelectionPreservingTreeModelEvent)) { super.treeStructureChanged(event); }
  }

  @Override
  public final void treeNodesRemoved(TreeModelEvent event) {
    if (!(event instanceof SelectionPreservingTreeModelEvent)) { super.treeNodesRemoved(event); }
  }
}
