/*
 * Each of the four model callbacks highlights the event's parent path on the tree, which must be
 * non-null when the listener is constructed. treeNodeAdded instead highlights the path to the
 * first child listed in the event.
 */
package com.solsavo.gui.lib.tree;

import javax.swing.event.TreeModelEvent;

/**
 * Forwards tree model events to a HighlightTree so that the affected path
 * gets highlighted.
 */
final class HighlightModelListener implements TreeNodeAddedListener {
    private HighlightTree tree;

    HighlightModelListener(HighlightTree tree) {
        if (tree == null) {
            throw new NullPointerException();
        }
        this.tree = tree;
    }

    @Override
	public final void treeStructureChanged(TreeModelEvent tme) {
        tree.highlightPath(tme.getTreePath());
    }

    @Override
	public final void treeNodesRemoved(TreeModelEvent tme) {
        tree.highlightPath(tme.getTreePath());
    }

    @Override
	public final void treeNodesInserted(TreeModelEvent tme) {
        tree.highlightPath(tme.getTreePath());
    }

    @Override
	public final void treeNodesChanged(TreeModelEvent tme) {
        tree.highlightPath(tme.getTreePath());
    }

    @Override
	public final void treeNodeAdded(TreeModelEvent tme) {
        // The event must list at least one child: a null array or an empty array throws here.
        tree.highlightPath(tme.getTreePath().pathByAddingChild(
                tme.getChildren()[0]));
    }
}
