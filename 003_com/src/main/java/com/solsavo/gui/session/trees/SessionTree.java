/*
 * Tree navigator over ModelNode2 items whose tree allows selecting several unrelated rows at once
 * and draws its cells with SessionTreeCellRenderer.
 */
package com.solsavo.gui.session.trees;

import com.solsavo.gui.navigator.TreeNavigator;
import com.solsavo.gui.navigator.TreeSource;
import com.solsavo.model.ModelNode2;

import javax.swing.tree.TreeSelectionModel;

public final class SessionTree extends TreeNavigator<ModelNode2> {

  public SessionTree(final TreeSource<ModelNode2> treeSource) {
    super(treeSource, ModelNode2.class);
    tree.getSelectionModel().setSelectionMode(TreeSelectionModel.DISCONTIGUOUS_TREE_SELECTION);
    tree.setCellRenderer(new SessionTreeCellRenderer());
  }

}
