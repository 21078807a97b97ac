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
    return new SelectionPreservingTreeModelHandler(this);
  }

}
