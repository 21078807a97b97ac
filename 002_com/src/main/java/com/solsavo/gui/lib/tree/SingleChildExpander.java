/*
 * Each time a node is expanded, its only child is expanded as well. That expansion fires
 * treeExpanded again, so the chain continues downward until a node with zero or several children,
 * or a leaf, is reached.
 */
package com.solsavo.gui.lib.tree;

import javax.swing.JTree;
import javax.swing.event.TreeExpansionEvent;
import javax.swing.event.TreeExpansionListener;
import javax.swing.tree.TreeModel;
import javax.swing.tree.TreePath;

/**
 * A TreeExpansionListener for a JTree that recursively expands all nodes that
 * contain a single child.
 */
public final class SingleChildExpander implements TreeExpansionListener {
    @Override
    public final void treeExpanded(TreeExpansionEvent tee) {
        TreePath path = tee.getPath();
        Object toExpand = path.getLastPathComponent();
        // The event source is cast to JTree, so this listener must only be registered on a JTree.
        JTree tree = (JTree) tee.getSource();
        TreeModel mod = tree.getModel();
        // Only a count of exactly one continues the chain.
        if (mod.getChildCount(toExpand) == 1) {
            Object newChild = mod.getChild(toExpand, 0);
            tree.expandPath(path.pathByAddingChild(newChild));
        }
    }

    @Override
    public final void treeCollapsed(TreeExpansionEvent tee) {
        // Purposely empty
    }
}
