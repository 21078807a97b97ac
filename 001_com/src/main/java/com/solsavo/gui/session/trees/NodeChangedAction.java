package com.solsavo.gui.session.trees;

import com.solsavo.model.ModelNode2;

import java.util.List;

import javax.swing.event.TreeModelEvent;
import javax.swing.event.TreeModelListener;
import javax.swing.tree.TreePath;

/**
 * Tells the tree listeners that a loaded ancestor's child on the way to a change has changed, when the changed node's own level is not loaded.
 */
final class NodeChangedAction implements NodeAction {
    private final AbstractSessionTreeModel model;

    NodeChangedAction(AbstractSessionTreeModel model) {
        this.model = model;
    }

    @Override
    public void apply(TreePath parentPath, List<ModelNode2> childList, ModelNode2 child) {
        TreeModelEvent event = model.childEvent(parentPath, childList, child);
        if (event != null) {
            for (TreeModelListener listener : model.listeners) {
                listener.treeNodesChanged(event);
            }
        }
    }
}
