/*
 * Renders session tree cells by letting the parent renderer set up the label, then swapping in an
 * icon chosen for the model node and taking the unselected background from the node's highlight
 * property. Values wrapped in DefaultMutableTreeNode are unwrapped to their user object first, and
 * any value that is not a ModelNode2 has its background reset.
 */
package com.solsavo.gui.session.trees;

import com.solsavo.gui.IconManager;
import com.solsavo.gui.lib.tree.CharlesTreeCellRenderer;
import com.solsavo.gui.utils.IconLoader;
import com.solsavo.gui.utils.SessionColors;
import com.solsavo.model.ModelNode2;

import java.awt.Color;
import java.awt.Component;

import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;

/**
 * TreeCellRenderer which can change the background of the cell to give a 'highlighted' effect.
 */
public class SessionTreeCellRenderer extends CharlesTreeCellRenderer {

    @Override
    public Component getTreeCellRendererComponent(JTree tree, Object value,
                                  boolean sel,
                                  boolean expanded,
                                  boolean leaf, int row,
                                  boolean hasFocus) {
        super.getTreeCellRendererComponent(tree, value, sel, expanded, leaf, row, hasFocus);
        Object userObject = value;
        if (value instanceof DefaultMutableTreeNode) {
            userObject = ((DefaultMutableTreeNode) value).getUserObject();
        }

        if (userObject instanceof ModelNode2) {
            ModelNode2 modelNode = (ModelNode2) userObject;
            String iconFile = IconManager.iconForModel(modelNode);
            // Without an icon file name the icon set by the parent renderer stays.
            if (iconFile != null) {
                setIcon(IconLoader.loadTreeIcon(iconFile, tree));
            }

            // A per-node highlight colour is used as the background; nodes without one get
            // no highlight background.
            Color highlight = (Color) modelNode.getProperty("HighlightManager.Color");
            setBackgroundNonSelectionColor(highlight);
        } else {
            // The same renderer paints every row, so the background is reset here or a colour from
            // an earlier row would carry over.
            setBackgroundNonSelectionColor(null);
        }

        return this;
    }
}
