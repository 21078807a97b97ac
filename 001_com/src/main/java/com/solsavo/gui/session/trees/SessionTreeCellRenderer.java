/*
 * A cell renderer that lets the parent renderer set up the label first. For model nodes, whether
 * bare or wrapped as a DefaultMutableTreeNode's user object, it then applies the icon chosen by
 * IconManager and uses the node's highlight colour as the unselected background.
 */
package com.solsavo.gui.session.trees;

import com.solsavo.gui.IconManager;
import com.solsavo.gui.lib.tree.CharlesTreeCellRenderer;
import com.solsavo.gui.utils.ColorUtils;
import com.solsavo.gui.utils.IconLoader;
import com.solsavo.model.ModelNode2;

import java.awt.Color;
import java.awt.Component;

import javax.swing.Icon;
import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;

public class SessionTreeCellRenderer extends CharlesTreeCellRenderer {

    @Override
    public Component getTreeCellRendererComponent(JTree tree, Object value, boolean selected, boolean expanded, boolean leaf, int row, boolean hasFocus) {
        super.getTreeCellRendererComponent(tree, value, selected, expanded, leaf, row, hasFocus);
        // Unwrapping lets trees built from DefaultMutableTreeNode get the same icons and highlight
        // colours as trees built on the session model.
        if (value instanceof DefaultMutableTreeNode) {
            value = ((DefaultMutableTreeNode) value).getUserObject();
        }

        if (value instanceof ModelNode2) {
            ModelNode2 node = (ModelNode2) value;
            String imageName = IconManager.iconForItem(node);
            // A null name keeps whatever icon the parent renderer set.
            if (imageName != null) {
                Icon icon = IconLoader.loadTreeIcon(imageName, tree);
                setIcon(icon);
            }

            // The background is set for every row because Swing reuses one renderer component;
            // without this, a highlight would carry over to later rows.
            Color highlightColor = (Color) node.getProperty("HighlightManager.Color");
            setBackgroundNonSelectionColor(highlightColor != null ? highlightColor : ColorUtils.getDefaultBackground());
        } else {
            setBackgroundNonSelectionColor(null);
        }

        return this;
    }

}
