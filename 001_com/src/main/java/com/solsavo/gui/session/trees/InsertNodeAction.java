package com.solsavo.gui.session.trees;

import com.solsavo.model.ModelNode2;

import java.util.List;

import javax.swing.tree.TreePath;

/**
 * Puts a new child into the loaded child list of its parent; the model fires the insert event.
 */
final class InsertNodeAction implements NodeAction {
    private final AbstractSessionTreeModel model;

    InsertNodeAction(AbstractSessionTreeModel model) {
        this.model = model;
    }

    @Override
    public void apply(TreePath parentPath, List<ModelNode2> childList, ModelNode2 child) {
        model.insertChild((ModelNode2) parentPath.getLastPathComponent(), childList, child);
    }
}
