package com.solsavo.gui.actions;

import com.solsavo.gui.utils.TreeExpansions;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.JTree;
import javax.swing.tree.TreePath;

/**
 * Action to collapse the given paths of a JTree.
 */
public class CollapsePathAction extends AbstractAction {
    private final JTree tree;
    private final TreePath[] paths;

    /**
     * Captures the selection once, at construction. With nothing selected the array is null and
     * actionPerformed does nothing.
     */
    public CollapsePathAction(JTree tree) {
        this(tree, tree.getSelectionPaths());
    }

    public CollapsePathAction(JTree tree, final TreePath[] paths) {
        super("Collapse All");
        this.tree = tree;
        this.paths = paths;
    }

    @Override
    public void actionPerformed(final ActionEvent actionEvent) {
        if (this.paths == null) {
            return;
        }
        // Each path is collapsed separately through TreeExpansions.
        for (int length = this.paths.length, i = 0; i < length; ++i) {
            final TreePath treePath = this.paths[i];
            TreeExpansions.setExpanded(this.tree, treePath, false);
        }
    }
}
