/*
 * Turns every tree model event into a highlight request on the owning HighlightTree, passing the
 * event's parent path, which the tree then walks up to the nearest visible node.
 */
package com.solsavo.gui.lib.tree;

import java.util.Objects;

import javax.swing.event.TreeModelEvent;

final class HighlightModelListener implements ChildAddedListener {

    private HighlightTree tree;

    HighlightModelListener(HighlightTree tree) {
        this.tree = Objects.requireNonNull(tree);
    }

    @Override
    public final void treeStructureChanged(TreeModelEvent e) {
        tree.updateHighlight(e.getTreePath());
    }

    @Override
    public final void treeNodesRemoved(TreeModelEvent e) {
        tree.updateHighlight(e.getTreePath());
    }

    @Override
    public final void treeNodesInserted(TreeModelEvent e) {
        tree.updateHighlight(e.getTreePath());
    }

    @Override
    public final void treeNodesChanged(TreeModelEvent e) {
        tree.updateHighlight(e.getTreePath());
    }

    /**
     * Highlights the added node itself rather than its parent; the event must name at least one
     * child.
     */
    @Override
    public final void onChildAdded(TreeModelEvent e) {
        tree.updateHighlight(e.getTreePath().pathByAddingChild(e.getChildren()[0]));
    }
}
