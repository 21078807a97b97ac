/*
 * Model listener for NavigatorJTree. It drops structure-changed and nodes-removed events that are
 * SelectionPreservingTreeModelEvent, and lets all other events reach JTree's default handling.
 */
package com.solsavo.gui.navigator;

import com.solsavo.gui.session.trees.SelectionPreservingTreeModelEvent;

import javax.swing.JTree;
import javax.swing.event.TreeModelEvent;

@SuppressWarnings("serial")
final class SelectionPreservingTreeHandler extends JTree.TreeModelHandler {
    private NavigatorJTree tree;

    SelectionPreservingTreeHandler(NavigatorJTree tree) {
        // JTree.TreeModelHandler is an inner class, so it must be bound to this tree instance.
        tree.super();
        this.tree = tree;
    }

    public final void treeStructureChanged(TreeModelEvent e) {
        if (!(e instanceof SelectionPreservingTreeModelEvent)) {
            super.treeStructureChanged(e);
        }
    }

    public final void treeNodesRemoved(TreeModelEvent e) {
        if (!(e instanceof SelectionPreservingTreeModelEvent)) {
            super.treeNodesRemoved(e);
        }
    }
}
