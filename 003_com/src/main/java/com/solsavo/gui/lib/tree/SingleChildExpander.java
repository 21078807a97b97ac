/*
 * Expands the only child of a newly expanded node that has exactly one child. Because expandPath
 * fires treeExpanded again, a chain of single children opens in one step. The event source must be
 * a JTree.
 */
package com.solsavo.gui.lib.tree;

import javax.swing.JTree;
import javax.swing.event.TreeExpansionEvent;
import javax.swing.tree.TreeModel;
import javax.swing.tree.TreePath;

public final class SingleChildExpander implements javax.swing.event.TreeExpansionListener {

    @Override
    public final void treeExpanded(TreeExpansionEvent e) {
        TreePath path = e.getPath();
        Object object = path.getLastPathComponent();
        JTree tree = (JTree) e.getSource();
        TreeModel model = tree.getModel();
        if (model.getChildCount(object) == 1) {
            Object child = model.getChild(object, 0);
            tree.expandPath(path.pathByAddingChild(child));
        }
    }

    @Override
    public final void treeCollapsed(javax.swing.event.TreeExpansionEvent e) {

    }
}
