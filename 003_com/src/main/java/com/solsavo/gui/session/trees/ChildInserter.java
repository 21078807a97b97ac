package com.solsavo.gui.session.trees;

import com.solsavo.model.ModelNode2;

import java.util.List;

import javax.swing.tree.TreePath;

/**
 * Puts a new child into the cached child list of its parent; the model fires the insert event.
 */
final class ChildInserter implements TreeChildCallback {
	private final AbstractTreeModel model;

	ChildInserter(AbstractTreeModel model) {
		this.model = model;
	}

	@Override
	public void onChildInserted(TreePath parent, List<ModelNode2> children, ModelNode2 newChild) {
		model.insertChild((ModelNode2) parent.getLastPathComponent(), children, newChild);
	}
}
