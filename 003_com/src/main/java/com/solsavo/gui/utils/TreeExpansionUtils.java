package com.solsavo.gui.utils;

import java.util.HashSet;
import java.util.Set;

import javax.swing.JTree;
import javax.swing.tree.TreeModel;
import javax.swing.tree.TreePath;

/**
 * Utility for managing tree expansion state.
 *
 * Provides methods for:
 * - Expanding all nodes or first level only
 * - Capturing and restoring expansion state by row
 * - Synchronizing expansion between paired trees
 */
public final class TreeExpansionUtils {

    /**
     * Filter that lets every visited path be expanded or collapsed.
     */
    private static final TreePathFilter acceptAll = path -> true;

    // ========================================
    // Public API
    // ========================================

    /**
     * Expand all nodes in a tree to their individual depths with no maximum limit.
     * Each branch expands to its deepest leaf independently.
     *
     * @param tree the tree to expand
     */
    public static void expandAll(JTree tree) {
        // An Integer.MAX_VALUE budget means the walk stops only at leaves or at nodes it has
        // already visited.
        applyExpansionToRoot(tree, true, Integer.MAX_VALUE, acceptAll);
    }

    public static void expandFirstLevel(JTree tree) {
        // Depth 1: only the root's children are visited before the root itself is expanded
	    applyExpansionToRoot(tree, true, 1, acceptAll);
    }

    // ========================================
    // Core Implementation
    // ========================================

    /**
     * Expand from the root of the tree. The expand flag is not consulted; the root is always expanded.
     */
    private static void applyExpansionToRoot(
		    JTree tree,
		    boolean expand,
		    int maxDepthPerBranch,
		    TreePathFilter filter
    ) {
        Object root = tree.getModel().getRoot();
        TreePath rootPath = new TreePath(root);
        // A model whose root is null makes the TreePath constructor above throw
        // IllegalArgumentException.
        applyExpansionToDepth(tree, rootPath, true, maxDepthPerBranch, filter);
    }

    /**
     * Expands or collapses startPath and everything below it, with no depth limit and no filter.
     */
    public static void applyExpansion(JTree tree, TreePath startPath, boolean expand) {
        applyExpansionToDepth(tree, startPath, expand, Integer.MAX_VALUE, acceptAll);
    }

    /**
     * Apply expansion or collapse to a tree node (recursively).
     * Children are visited up to maxDepthPerBranch levels deep before the node itself is expanded/collapsed.
     *
     */
    private static void applyExpansionToDepth(
		    JTree tree,
		    TreePath path,
		    boolean expand,
		    int maxDepthPerBranch,
		    TreePathFilter filter
    ) {
        // Each call starts with a fresh visited set, so nodes handled by an earlier call are
        // walked again.
        applyExpansionRecursive(tree, path, expand, maxDepthPerBranch, filter, new HashSet<>());
    }

    /**
     * Post-order walk: descendants are handled before the path itself. Each child gets the budget
     * minus one. At budget 0 the path itself is still expanded or collapsed, but its children are
     * not visited. For example, budget 1 from the root gives the root's children budget 0, and
     * their children are never reached.
     */
    private static void applyExpansionRecursive(
		    JTree tree,
		    TreePath path,
		    boolean expand,
		    int maxDepthPerBranch,
		    TreePathFilter filter,
		    Set<Object> visited
    ) {
        if (maxDepthPerBranch > 0) {
            Object node = path.getLastPathComponent();

            // Skip children of nodes already visited, so cyclic structures don't recurse forever
            if (!visited.contains(node)) {
                // Nodes are tracked with equals/hashCode. A node reached again under another
                // parent is not descended into a second time, but that path is still expanded or
                // collapsed.
                visited.add(node);

                TreeModel model = tree.getModel();

                if (model.getChildCount(node) >= 0) {
                    int childCount = model.getChildCount(node);
                    for (int i = 0; i < childCount; i++) {
                        TreePath childPath = path.pathByAddingChild(model.getChild(node, i));
                        // Recursively apply expansion to child, decrementing maxDepthPerBranch
                        applyExpansionRecursive(tree, childPath, expand, maxDepthPerBranch - 1, filter, visited);
                    }
                }
            }
        }

        // The filter is checked even when the depth budget is exhausted.
        if (filter.accept(path)) {
            // Apply expand/collapse to this path after its children
            if (expand) {
                // JTree.expandPath has no effect on a leaf, so leaves reached by the walk change
                // nothing.
                tree.expandPath(path);
            } else {
                tree.collapsePath(path);
            }
        }
    }

    // ========================================
    // State Management
    // ========================================

    /**
     * Capture a snapshot of a tree's current expansion state.
     * Useful for preserving state before tree reconstruction or modifications.
     *
     * @param tree the tree to capture
     * @return array of boolean expansion state for each row
     */
    public static boolean[] getExpansionState(JTree tree) {
        // One entry per visible row. Rows hidden inside collapsed nodes are not recorded.
        int rowCount = tree.getRowCount();
        boolean[] state = new boolean[rowCount];
        for (int i = 0; i < rowCount; i++) {
            state[i] = tree.isExpanded(i);
        }
        return state;
    }

    /**
     * Restore a previously captured expansion state.
     * Relies on row order matching between capture and restore.
     *
     * @param state the state array from getExpansionState()
     * @param tree  the tree to restore state to
     */
    public static void restoreExpansionState(boolean[] state, JTree tree) {
        // Rows are restored in increasing order, so expanding row i exposes its children at i+1
        // and onward, matching the order they were captured in. This holds only if the tree's
        // structure matches the one captured.
        for (int i = 0; i < state.length; i++) {
            if (state[i]) {
                tree.expandRow(i);
            } else {
                tree.collapseRow(i);
            }
        }
    }

    // ========================================
    // Tree Synchronization
    // ========================================

    /**
     * Map a tree path from one tree to another by traversing child indices.
     *
     * <p>For each level of the path, the index of the node in the source tree is used
     * to find the equivalent node in the target tree. The resulting path
     * uses the target tree's node objects.
     *
     * <p>Returns null if any node in the path cannot be found in the target tree.
     *
     */
    public static TreePath mapPath(TreePath sourcePath, JTree sourceTree, JTree targetTree) {
        // A TreePath always has at least one element. The source root is not compared, because the
        // target root is used unconditionally.
        Object[] sourceNodes = sourcePath.getPath();
        Object[] targetNodes = new Object[sourceNodes.length];

        // Root maps to root
        targetNodes[0] = targetTree.getModel().getRoot();

        // Navigate target tree by index for each level
        for (int depth = 1; depth < sourceNodes.length; depth++) {
            // Find the index of this child in the source tree
            int index = sourceTree.getModel().getIndexOfChild(sourceNodes[depth - 1], sourceNodes[depth]);
            // -1 means the node is not a child of its predecessor in the source model.
            if (index == -1) {
                return null;
            }

            // Get the equivalent child at the same index in the target tree
            Object targetParent = targetNodes[depth - 1];
            // Index-based mapping. For example, root → child 2 → child 0 in the source maps to the
            // same indices in the target. Only a null result counts as not found. Out-of-range
            // behaviour is left to the target model.
            Object targetChild = targetTree.getModel().getChild(targetParent, index);
            if (targetChild == null) {
                return null;
            }
            targetNodes[depth] = targetChild;
        }

        return new TreePath(targetNodes);
    }

    /**
     * Map a tree path by row number from one tree to another.
     * Returns null if the path is not visible in the source tree.
     *
     */
    public static TreePath mapPathByRow(TreePath sourcePath, JTree sourceTree, JTree targetTree) {
        // -1 when the path is not visible, for example under a collapsed ancestor.
        int row = sourceTree.getRowForPath(sourcePath);
        if (row != -1) {
            // Null if the target tree has fewer visible rows than row.
            return targetTree.getPathForRow(row);
        }
        return null;
    }

    /**
     * Set up bidirectional expansion synchronization between two trees
     * by adding an expansion listener to each tree.
     *
     */
    public static void linkExpansion(JTree tree1, JTree tree2, boolean depth) {
        // Each tree gets its own listener, constructed with the tree it listens to first and the
        // other tree second.
        tree1.addTreeExpansionListener(new TreeExpansionSyncListener(depth, tree1, tree2));
        tree2.addTreeExpansionListener(new TreeExpansionMirrorListener(depth, tree2, tree1));
    }

}
