package com.solsavo.gui.find;

import com.solsavo.gui.lib.tree.NodeTextProvider;

import javax.swing.JTree;
import javax.swing.tree.TreeModel;

/**
 * Results tree whose node text comes from the model when it implements NodeTextProvider, otherwise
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
		if (treeModel instanceof NodeTextProvider) {
			return ((NodeTextProvider)treeModel).getText(value, selected, expanded, leaf, row, hasFocus);
		} else {
			return super.convertValueToText(value, selected, expanded, leaf, row, hasFocus);
		}
	}
}
