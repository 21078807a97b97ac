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
    return new SelectionPreservingTreeHandler(this);
  }
}
