/*
 * Draws JSON tree nodes with the base renderer's text and styling, then replaces the icon: leaves
 * get none, JSONArrayNode instances an array icon, and every other non-leaf node an object icon.
 */
package com.solsavo.gui.transaction.viewers.json;

import com.solsavo.gui.lib.tree.CharlesTreeCellRenderer;
import com.solsavo.gui.utils.IconLoader;

import java.awt.Component;

import javax.swing.JTree;

public class JSONTreeCellRenderer extends CharlesTreeCellRenderer
{

	@Override
	public Component getTreeCellRendererComponent( JTree tree, Object value, boolean sel, boolean expanded,
			boolean leaf, int row, boolean hasFocus )
	{
		super.getTreeCellRendererComponent( tree, value, sel, expanded, leaf, row, hasFocus );
		if (value != null) {
			if (leaf)
				setIcon(null);
			else if (value instanceof JSONArrayNode)
				setIcon(IconLoader.loadIcon( "json-array", "viewers" ));
			else
				setIcon(IconLoader.loadIcon( "json-object", "viewers" ));
		}
		return this;
	}

}
