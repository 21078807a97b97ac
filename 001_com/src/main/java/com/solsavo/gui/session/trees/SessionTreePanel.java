/*
 * Session navigator tree that lets several unrelated rows be selected at once and draws rows with
 * SessionTreeCellRenderer. Unlike FilterableSessionTree, it doesn't change root visibility or root
 * handles and adds no expansion listener.
 */
package com.solsavo.gui.session.trees;

import com.solsavo.gui.navigator.TreeNavigator;
import com.solsavo.gui.navigator.TreeRevealSource;
import com.solsavo.model.ModelNode2;

import javax.swing.tree.TreeSelectionModel;

public final class SessionTreePanel extends TreeNavigator<ModelNode2> {

    public SessionTreePanel(TreeRevealSource<ModelNode2> viewModel) {

        super(viewModel, ModelNode2.class);

        this.tree.getSelectionModel().setSelectionMode(TreeSelectionModel.DISCONTIGUOUS_TREE_SELECTION);
        this.tree.setCellRenderer(new SessionTreeCellRenderer());
    }
}
