package com.solsavo.gui.lib.tree;

import javax.swing.event.TreeModelEvent;
import javax.swing.event.TreeModelListener;

/**
 * Model listener that is also told of a single added node.
 */
public interface ChildAddedListener extends TreeModelListener {

    /**
     * Called for an event whose first child is the added node.
     */
    public void onChildAdded(TreeModelEvent e);
}
