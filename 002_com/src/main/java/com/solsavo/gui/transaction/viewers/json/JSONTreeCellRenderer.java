/*
 * Lets the base renderer set up the text and colors first, then replaces only the icon. Leaves
 * show none, ArrayNode branches show the array icon, and every other branch, such as an
 * ObjectNode, shows the object icon. A null value keeps the base icon.
 */
package com.solsavo.gui.transaction.viewers.json;

import com.solsavo.gui.lib.tree.CharlesTreeCellRenderer;
import com.solsavo.gui.utils.IconLoader;

import java.awt.Component;

import javax.swing.JTree;

/** Renders JSON tree nodes with an array or object icon; leaves get no icon. */
public class JSONTreeCellRenderer extends CharlesTreeCellRenderer {
	
	@Override
	public Component getTreeCellRendererComponent(final JTree tree, final Object value, final boolean isSelected, final boolean isExpanded, final boolean isLeaf, final int row,
			final boolean focused) {
		super.getTreeCellRendererComponent(tree, value, isSelected, isExpanded, isLeaf, row, focused);
		if (value != null) {
			if (isLeaf) {
				setIcon(null);
			} else if (value instanceof ArrayNode) {
				setIcon(IconLoader.loadIcon("json-array", "viewers"));
			} else {
				setIcon(IconLoader.loadIcon("json-object", "viewers"));
			}
		}
		return this;
	}
}
