/*
 * Copies expand and collapse events from the first tree onto the matching path in the second tree.
 * The mirrored flag chooses between TreeExpander.mapPath and mapRowPath to find that match. Paths
 * with no counterpart are ignored.
 */
package com.solsavo.gui.utils;

import javax.swing.JTree;
import javax.swing.event.TreeExpansionEvent;
import javax.swing.event.TreeExpansionListener;
import javax.swing.tree.TreePath;

final class TreeSyncListener implements TreeExpansionListener {
    /**
     * Fixed at construction and read on every event to pick the path mapping.
     */
    private boolean mirrored;
    private JTree firstTree, secondTree;

    TreeSyncListener(boolean mirrored, JTree firstTree, JTree secondTree) {
        this.mirrored = mirrored;
        this.firstTree = firstTree;
        this.secondTree = secondTree;
    }

    @Override
    public final void treeExpanded(TreeExpansionEvent event) {
        TreePath s;
        s = mirrored ? TreeExpander.mapPath(event.getPath(), firstTree, secondTree) :
                TreeExpander.mapRowPath(event.getPath(), firstTree, secondTree);
        // A null mapping means the second tree has no matching node, so nothing is expanded there.
        if (s != null) {
            secondTree.expandPath(s);
        }
    }

    @Override
    public final void treeCollapsed(TreeExpansionEvent event) {
        TreePath s;
        s = mirrored ? TreeExpander.mapPath(event.getPath(), firstTree, secondTree) :
                TreeExpander.mapRowPath(event.getPath(), firstTree, secondTree);
        // Collapses go through the same mapping, so both trees close together.
        if (s != null) {
            secondTree.collapsePath(s);
        }
    }
}
