/*
 * A TreeModelEvent subtype whose constructors only pass their arguments through. The tree model
 * sends it wherever preserveSelection is set, so listeners can tell those events apart by their
 * type.
 */
package com.solsavo.gui.session.trees;

import javax.swing.event.TreeModelEvent;
import javax.swing.tree.TreePath;

public class SelectionPreservingTreeModelEvent extends TreeModelEvent {

    public SelectionPreservingTreeModelEvent(Object source, TreePath path) {
        super(source, path);
    }

    public SelectionPreservingTreeModelEvent(Object source, TreePath path, int[] childIndices, Object[] children) {
        super(source, path, childIndices, children);
    }

    public SelectionPreservingTreeModelEvent(Object source, Object[] path, int[] childIndices, Object[] children) {
        super(source, path, childIndices, children);
    }

}
