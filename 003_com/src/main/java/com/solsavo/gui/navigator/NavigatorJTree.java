package com.solsavo.gui.navigator;

import com.solsavo.gui.lib.tree.HighlightTree;

import java.util.Objects;

import javax.swing.event.TreeModelListener;
import javax.swing.tree.TreeModel;

/**
 * A highlight tree whose model listener leaves selection-preserving model events alone.
 */
public class NavigatorJTree extends HighlightTree {
  final TreeNavigator navigator;

  NavigatorJTree(TreeNavigator navigator, TreeModel treemodel, boolean flag) {
    super(treemodel, flag);
    Objects.requireNonNull(navigator);
    this.navigator = navigator;
  }

  @Override
  protected TreeModelListener createTreeModelListener() {
    // Replaces JTree's default model listener.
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
