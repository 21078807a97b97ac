package com.solsavo.gui.session.trees;

import com.solsavo.model.ModelNode2;

import java.util.List;

import javax.swing.tree.TreePath;

/**
 * Receives notice of a child node inserted under a parent path.
 * 
 *
 */
interface TreeChildCallback {

	/** Called when a child has been inserted under the parent path. */
	void			onChildInserted(TreePath parent, List<ModelNode2> children, ModelNode2 newChild);

}
