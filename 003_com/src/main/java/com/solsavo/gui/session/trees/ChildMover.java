package com.solsavo.gui.session.trees;

import com.solsavo.model.ModelNode2;

import java.util.List;

import javax.swing.event.TreeModelEvent;
import javax.swing.event.TreeModelListener;
import javax.swing.tree.TreePath;

/**
 * Tells the tree listeners that a changed node, now in its sorted place, must be redrawn.
 */
final class ChildMover implements TreeChildCallback {
	private final AbstractTreeModel model;

	ChildMover(AbstractTreeModel model) {
		this.model = model;
	}

	@Override
	public void onChildInserted(TreePath parent, List<ModelNode2> children, ModelNode2 child) {
		final TreeModelEvent event = model.createIndexEvent(parent, children, child);
		if (event != null) {
			for (final TreeModelListener listener : model.listeners) {
				listener.treeNodesChanged(event);
			}
		}
	}
}
