/*
 * Expands each path it was given in a JTree through TreeExpansions, using either an explicit array
 * or the tree's selection captured at construction. A static helper reports whether any path in an
 * array ends at a node that the tree's model says is not a leaf.
 */
package com.solsavo.gui.actions;

import com.solsavo.gui.utils.TreeExpansions;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.JTree;
import javax.swing.tree.TreePath;

/**
 * Action to expand the given paths of a JTree.
 */
public class ExpandPathAction extends AbstractAction {
    private final JTree tree;
    private final TreePath[] paths;

    /**
     * Captures the selection once, at construction. With nothing selected the array is null and
     * actionPerformed does nothing.
     */
    public ExpandPathAction(JTree tree) {
        this(tree, tree.getSelectionPaths());
    }

    public ExpandPathAction(JTree tree, final TreePath[] paths) {
        super("Expand All");
        this.tree = tree;
        this.paths = paths;
    }

    @Override
    public void actionPerformed(final ActionEvent actionEvent) {
        if (this.paths == null) {
            return;
        }
        for (int length = this.paths.length, i = 0; i < length; ++i) {
            final TreePath treePath = this.paths[i];
            TreeExpansions.setExpanded(this.tree, treePath, true);
        }
    }

    /**
     * Stops at the first path whose last component the model reports as not a leaf and returns
     * true; an array of only leaves, or an empty one, gives false.
     */
    public static boolean hasNonLeaf(final JTree tree, final TreePath[] array) {
        int n3;
        for (int length = array.length, i = n3 = 0; i < length; ++i) {
            final Object lastPathComponent = array[i].getLastPathComponent();
            if (!tree.getModel().isLeaf(lastPathComponent)) {
                // n3 serves as a boolean flag: 1 means a non-leaf was found.
                n3 = 1;
                break;
            }
        }
        return n3 != 0;
    }
}
