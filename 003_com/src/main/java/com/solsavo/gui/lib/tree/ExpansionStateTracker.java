/*
 * Remembers which tree nodes were expanded and re-expands them after model inserts or structure
 * changes. Expansion events add and remove node objects in a weak set, so a node no longer
 * referenced elsewhere drops out. The constructor registers only the expansion listener; model
 * events arrive only if the tracker is also added to the tree's model.
 */
package com.solsavo.gui.lib.tree;

import java.util.Collections;
import java.util.Set;
import java.util.WeakHashMap;

import javax.swing.JTree;
import javax.swing.event.TreeExpansionEvent;
import javax.swing.event.TreeExpansionListener;
import javax.swing.event.TreeModelEvent;
import javax.swing.event.TreeModelListener;
import javax.swing.tree.TreePath;

public final class ExpansionStateTracker implements TreeExpansionListener, TreeModelListener {

    final private JTree tree;
    /**
     * Lookups use node equality through WeakHashMap, so a reinserted node equal to a remembered
     * one is re-expanded.
     */
    private final Set<Object> expandedNodes = Collections.newSetFromMap(new WeakHashMap<Object, Boolean>());

    public ExpansionStateTracker(JTree tree) {
        this.tree = tree;
        tree.addTreeExpansionListener(this);
    }

    @Override
    public final void treeExpanded(TreeExpansionEvent e) {
        expandedNodes.add(e.getPath().getLastPathComponent());
    }

    @Override
    public final void treeCollapsed(TreeExpansionEvent e) {
        expandedNodes.remove(e.getPath().getLastPathComponent());
    }

    @Override
    public final void treeNodesChanged(TreeModelEvent e) {
    }

    @Override
    public final void treeNodesInserted(TreeModelEvent e) {
        restoreExpansion(e);
    }

    @Override
    public final void treeNodesRemoved(TreeModelEvent e) {
    }

    @Override
    public final void treeStructureChanged(TreeModelEvent e) {
        restoreExpansion(e);
    }

    /**
     * Only direct children of the event's parent are examined; deeper descendants are not visited
     * by this method.
     */
    private void restoreExpansion(TreeModelEvent e) {

        TreePath p;

        p = new TreePath(e.getPath());
        if (e.getChildren() != null) {
            // the event names its children: re-expand those that were expanded before
            for (Object child : e.getChildren()) {
                TreePath cp = p.pathByAddingChild(child);
                if (tree.isExpanded(cp)) {
                    // already expanded, so just notify the expansion listeners again
                    tree.fireTreeExpanded(cp);
                } else {
                    if (expandedNodes.contains(child)) {
                        // a listener will add the node into tracked expansions
                        tree.expandPath(cp);
                    }
                }
            }
        } else {
            // no children named: notify the listeners for every expanded child of the parent and
            // re-expand those that were expanded before
            int i, n;

            // For a structure change on a parent with three children, all three are checked, and a
            // child expanded earlier but collapsed by the rebuild is expanded again.
            n = tree.getModel().getChildCount(p.getLastPathComponent());
            for (i = 0; i < n; i++) {
                TreePath cp = p.pathByAddingChild(tree.getModel().getChild(p.getLastPathComponent(), i));
                if (tree.isExpanded(cp)) {
                    tree.fireTreeExpanded(cp);
                } else if (expandedNodes.contains(cp.getLastPathComponent())) {
                    tree.expandPath(cp);
                }
            }
        }
    }
}
