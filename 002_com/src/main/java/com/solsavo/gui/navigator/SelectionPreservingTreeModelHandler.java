/*
 * Tree model handler that skips JTree's handling of structure-changed and nodes-removed events
 * when they are SelectionPreservingTreeModelEvents. JTree's own handling drops selection and
 * expansion state under the affected path, so only other events trigger it.
 */
package com.solsavo.gui.navigator;

import com.solsavo.gui.session.trees.SelectionPreservingTreeModelEvent;

import javax.swing.JTree;
import javax.swing.event.TreeModelEvent;

final class SelectionPreservingTreeModelHandler extends JTree.TreeModelHandler {

  SelectionPreservingTreeModelHandler(NavigatorTree tree) {
    // TreeModelHandler is an inner class of JTree, so it must be bound to the tree it serves.
    tree.super();
  }
  
  @Override
  public final void treeStructureChanged(TreeModelEvent e) {
    if(!(e instanceof SelectionPreservingTreeModelEvent)) {
      super.treeStructureChanged(e);
    }
  }

  @Override
  public final void treeNodesRemoved(TreeModelEvent e) {
    if(!(e instanceof SelectionPreservingTreeModelEvent)) {
      super.treeNodesRemoved(e);
    }
  }
  
}
