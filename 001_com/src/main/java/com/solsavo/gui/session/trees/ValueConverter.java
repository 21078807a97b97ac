package com.solsavo.gui.session.trees;

import com.solsavo.model.ModelNode2;

import java.util.List;

import javax.swing.event.TreeModelEvent;
import javax.swing.event.TreeModelListener;
import javax.swing.tree.TreePath;

/**
 * Tells the tree listeners that a refreshed node, now in its sorted place, must be redrawn with its new value.
 */
final class ValueConverter implements NodeAction {
    private final AbstractSessionTreeModel model;

    ValueConverter(AbstractSessionTreeModel model) {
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
