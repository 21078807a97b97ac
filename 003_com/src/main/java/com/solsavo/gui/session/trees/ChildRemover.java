package com.solsavo.gui.session.trees;

import com.solsavo.model.ModelNode2;

import java.util.List;

import javax.swing.tree.TreePath;

/**
 * Takes a removed child out of the cached child list of its parent; the model fires the remove event.
 * A child that is not listed is ignored.
 */
final class ChildRemover implements TreeChildCallback {
	private final AbstractTreeModel model;

	ChildRemover(AbstractTreeModel model) {
		this.model = model;
	}

	@Override
	public void onChildInserted(TreePath parent, List<ModelNode2> children, ModelNode2 child) {
		final int index = children.indexOf(child);
		if (index >= 0) {
			model.removeChildAt((ModelNode2) parent.getLastPathComponent(), children, index, false);
		}
	}
}
