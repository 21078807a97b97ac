/*
 * Tree model listener that expands the root's only child when the tree comes to show exactly one
 * root child that is an EncryptedNodeGroup or GroupNode. It remembers the last state and expands
 * only on the change from not-single to single, so a group the user later collapses is not
 * reopened on every event.
 */
package com.solsavo.gui.session.trees;

import javax.swing.JTree;
import javax.swing.event.TreeModelEvent;
import javax.swing.event.TreeModelListener;
import javax.swing.tree.TreeModel;
import javax.swing.tree.TreePath;

final class SingleRootExpander implements TreeModelListener {

    private final JTree tree;
    private boolean wasSingleRoot;

    SingleRootExpander(JTree tree) {
        this.tree = tree;
        // Taking the starting state here means a tree that already shows one group is not expanded
        // by the first event.
        wasSingleRoot = isSingleGroupRoot();
    }

    /**
     * Changes in place leave the root's child count and children as they are, so they cannot alter
     * the single-group state.
     */
    @Override
    public final void treeNodesChanged(TreeModelEvent e) {
    }

    @Override
    public final void treeNodesInserted(TreeModelEvent e) {
        updateExpansion();
    }

    @Override
    public final void treeNodesRemoved(TreeModelEvent e) {
        updateExpansion();
    }

    @Override
    public final void treeStructureChanged(TreeModelEvent e) {
        updateExpansion();
    }

    private void updateExpansion() {
        final boolean isSingleRoot = isSingleGroupRoot();
        if (isSingleRoot && !wasSingleRoot) {
            expandFirstChild();
        }
        wasSingleRoot = isSingleRoot;
    }

    private boolean isSingleGroupRoot() {
        final TreeModel model = tree.getModel();
        final Object root = model.getRoot();
        if (model.getChildCount(root) != 1) {
            return false;
        }
        final Object child = model.getChild(root, 0);
        if (!(child instanceof EncryptedNodeGroup) && !(child instanceof GroupNode)) {
            return false;
        }
        return true;
    }

    private void expandFirstChild() {
        final TreeModel model = tree.getModel();
        final Object root = model.getRoot();
        final Object child = model.getChild(root, 0);
        tree.expandPath(new TreePath(new Object[]{root, child}));
    }
}
