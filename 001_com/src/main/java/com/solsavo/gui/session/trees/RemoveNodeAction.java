package com.solsavo.gui.session.trees;

import com.solsavo.model.ModelNode2;

import java.util.List;

import javax.swing.tree.TreePath;

/**
 * Takes a child out of the loaded child list of its parent; the model fires the remove event. A
 * child that is not listed is ignored.
 */
final class RemoveNodeAction implements NodeAction {
    private final AbstractSessionTreeModel model;

    RemoveNodeAction(AbstractSessionTreeModel model) {
        this.model = model;
    }

    @Override
    public void apply(TreePath parentPath, List<ModelNode2> childList, ModelNode2 child) {
        model.removeChild((ModelNode2) parentPath.getLastPathComponent(), childList, child);
    }
}
