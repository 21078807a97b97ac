package com.solsavo.gui.find;

import com.solsavo.gui.lib.tree.TextTreeModel;

import javax.swing.JTree;
import javax.swing.tree.TreeModel;

/**
 * Results tree whose node text comes from the model when it implements TextTreeModel, otherwise
 * from JTree's default.
 */
class AdvancedFindDialog$11 extends JTree {
	final AdvancedFindDialog dialog;

	AdvancedFindDialog$11(AdvancedFindDialog dialog, TreeModel model) {
		super(model);
		this.dialog = dialog;
	}

	@Override
	public String convertValueToText(Object value, boolean selected, boolean expanded, boolean leaf, int row, boolean hasFocus) {
		if (treeModel instanceof TextTreeModel) {
			return ((TextTreeModel)treeModel).convertNodeToText(value, selected, expanded, leaf, row, hasFocus);
		} else {
			return super.convertValueToText(value, selected, expanded, leaf, row, hasFocus);
		}
	}
}
