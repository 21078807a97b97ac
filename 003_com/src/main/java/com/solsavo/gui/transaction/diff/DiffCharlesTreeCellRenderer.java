/*
 * Renders tree cells with the base renderer's look but removes the icon from diff nodes, and
 * leaves all other nodes as the base renderer set them.
 */
package com.solsavo.gui.transaction.diff;

import com.solsavo.gui.lib.tree.CharlesTreeCellRenderer;

import java.awt.Component;

import javax.swing.JTree;

public class DiffCharlesTreeCellRenderer extends CharlesTreeCellRenderer {

	@Override
	public Component getTreeCellRendererComponent(JTree tree,
			Object value, boolean sel, boolean expanded, boolean leaf, int row,
			boolean hasFocus) {
		super.getTreeCellRendererComponent(tree, value, sel, expanded, leaf, row, hasFocus);
		// Runs after the superclass call so that whatever icon that call left is replaced.
		if (value instanceof DiffTreeNode) {
			setIcon(null);
		}
		return this;
	}
	
	
}
