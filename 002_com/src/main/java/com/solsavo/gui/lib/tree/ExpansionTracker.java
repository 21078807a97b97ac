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

/**
 * ExpansionTrackers keep track of the expanded state of a tree when the
 * corresponding branch of the model is changed. When that node is subsequently
 * reloaded from the model, the expanded branch will be restored.
 */
public final class ExpansionTracker implements TreeExpansionListener,
        TreeModelListener {
    private final JTree tree;
    /**
     * Weak keys let nodes dropped from the model be garbage collected without a collapse event.
     */
    private final Set<Object> expandedNodes = Collections
            .newSetFromMap(new WeakHashMap<Object, Boolean>());

    public ExpansionTracker(JTree tree) {
        this.tree = tree;
        // Only expansion events are registered here. The model listener has to be added to the
        // model separately.
        tree.addTreeExpansionListener(this);
    }

    @Override
    public final void treeExpanded(TreeExpansionEvent tee) {
        // The node object itself is stored, so restoring relies on the model reinserting equal
        // node objects.
        expandedNodes.add(tee.getPath().getLastPathComponent());
    }

    @Override
    public final void treeCollapsed(TreeExpansionEvent tee) {
        expandedNodes.remove(tee.getPath().getLastPathComponent());
    }

    @Override
	public final void treeNodesChanged(TreeModelEvent tme) {
        // Do nothing -- we don't need to restore expansion when
        // a node is updated, and its children are not affected
    }

    @Override
	public final void treeNodesInserted(TreeModelEvent tme) {
        restoreExpansion(tme);
    }

    @Override
	public final void treeNodesRemoved(TreeModelEvent tme) {
        // Do nothing -- if children are removed, there's obviously
        // not anything to restore
    }

    @Override
	public final void treeStructureChanged(TreeModelEvent tme) {
        /*
         * When the event does not list the changed children, every child of
         * the reported parent is checked and expansion events are fired for
         * the expanded ones.
         */
        restoreExpansion(tme);
    }

    /**
     * Handles children named in the event. Children still expanded get their expansion event fired
     * again, and children remembered as expanded are expanded again.
     */
    private void restoreExpansion(TreeModelEvent tme) {
        TreePath parent = new TreePath(tme.getPath());
        if (tme.getChildren() != null) {
            for (Object o : tme.getChildren()) {
                TreePath existing = parent.pathByAddingChild(o);
                if (tree.isExpanded(existing)) {
                    // The path is already expanded, so only the event is repeated for expansion
                    // listeners.
                    tree.fireTreeExpanded(existing);
                } else if (expandedNodes.contains(o)) {
                    tree.expandPath(existing);
                }
            }
        } else {
            // Without a child list, every child of the parent is checked: children still expanded
            // are refired and remembered children are expanded again.
            int count = tree.getModel().getChildCount(
                    parent.getLastPathComponent());
            for (int i = 0; i < count; i++) {
                Object o = tree.getModel().getChild(parent.getLastPathComponent(),
                        i);
                TreePath existing = parent.pathByAddingChild(o);
                if (tree.isExpanded(existing)) {
                    tree.fireTreeExpanded(existing);
                } else if (expandedNodes.contains(o)) {
                    tree.expandPath(existing);
                }
            }
        }
    }
}
