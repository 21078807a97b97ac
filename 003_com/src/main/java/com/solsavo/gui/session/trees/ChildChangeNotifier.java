package com.solsavo.gui.session.trees;

import com.solsavo.model.ModelNode2;

import java.util.List;

import javax.swing.event.TreeModelEvent;
import javax.swing.event.TreeModelListener;
import javax.swing.tree.TreePath;

/**
 * Tells the tree listeners that a shown ancestor of a node whose own children are not loaded yet has changed.
 */
final class ChildChangeNotifier implements TreeChildCallback {
	private final AbstractTreeModel model;

	ChildChangeNotifier(AbstractTreeModel model) {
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
