package com.solsavo.gui.navigator;

import com.solsavo.gui.lib.tree.HighlightTree;

import java.util.Objects;

import javax.swing.event.TreeModelListener;
import javax.swing.tree.TreeModel;

public class NavigatorTree extends HighlightTree {
  
  final AbstractNavigator navigator;
  
  NavigatorTree(AbstractNavigator navigator, TreeModel treeModel, boolean highlightChanges) {
    super(treeModel, highlightChanges);
    this.navigator = Objects.requireNonNull(navigator);
  }
  
  /**
   * The custom handler ignores structure-changed and nodes-removed events marked as
   * selection-preserving, so the selection survives them.
   */
  @Override
  protected TreeModelListener createTreeModelListener() {
    return new SelectionPreservingHandler();
  }

  /**
   * JTree's model listener, except that selection-preserving structure-changed and nodes-removed
   * events are left alone, so selection and expansion survive them. (TreeModelHandler is a
   * protected inner class of JTree, so the handler lives inside the tree class.)
   */
  final class SelectionPreservingHandler extends TreeModelHandler {
    @Override
    public void treeStructureChanged(javax.swing.event.TreeModelEvent event) {
      if (!(event instanceof com.solsavo.gui.session.trees.SelectionPreservingTreeModelEvent)) {
        super.treeStructureChanged(event);
      }
    }

    @Override
    public void treeNodesRemoved(javax.swing.event.TreeModelEvent event) {
      if (!(event instanceof com.solsavo.gui.session.trees.SelectionPreservingTreeModelEvent)) {
        super.treeNodesRemoved(event);
      }
    }
  }
}
