package com.solsavo.gui.lib.tree;

import javax.swing.event.TreeModelEvent;
import javax.swing.event.TreeModelListener;

/**
 * A TreeNodeAddedListener additionally receives notifications when a node is
 * added to the underlying TreeModel.
 */
public interface TreeNodeAddedListener extends TreeModelListener {
    /**
     * Invoked when a node is added.
     */
    public void treeNodeAdded(TreeModelEvent tme);
}
