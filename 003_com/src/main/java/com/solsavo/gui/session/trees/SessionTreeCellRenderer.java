/*
 * Renders session tree cells by letting the base renderer set up text and state, then, for cells
 * holding a ModelNode2, swapping in the node's icon and using its highlight colour as the
 * unselected background.
 */
package com.solsavo.gui.session.trees;

import com.solsavo.gui.IconManager;
import com.solsavo.gui.lib.tree.CharlesTreeCellRenderer;
import com.solsavo.gui.utils.ColorAdjuster;
import com.solsavo.gui.utils.IconLoader;
import com.solsavo.model.ModelNode2;

import java.awt.Color;
import java.awt.Component;

import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;

/**
 * Supplies icons and background colours to the session tree nodes.
 * 
 *
 */
@SuppressWarnings("serial")
public class SessionTreeCellRenderer extends CharlesTreeCellRenderer {

	@Override
	public Component getTreeCellRendererComponent(JTree tree, Object value,
			boolean selected, boolean expanded, boolean leaf, int row,
			boolean hasFocus) {
		super.getTreeCellRendererComponent(tree, value, selected, expanded,
				leaf, row, hasFocus);
		
		// Unwrapping here lets wrapped nodes and plain node values be rendered alike.
		Object	userObject = (value instanceof DefaultMutableTreeNode
			? ((DefaultMutableTreeNode) value).getUserObject() : value);
		if(userObject instanceof ModelNode2) {
			ModelNode2	node = (ModelNode2) userObject;

			String			icon = IconManager.getIcon(node);
			// With no icon name, the base renderer's icon is kept.
			if (icon != null)
				setIcon(IconLoader.loadTreeIcon(icon, tree));

			Color colour = (Color) node.getAttribute("HighlightManager.Color");
			if (colour == null)
				colour = ColorAdjuster.getDefaultBackground();
			
			setBackgroundNonSelectionColor(colour);
		} else {
			// The same component is returned for every row, so clearing the colour stops one
			// cell's highlight leaking into the next.
			setBackgroundNonSelectionColor(null);
		}
		
		return this;
	}

}
