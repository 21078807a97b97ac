package com.solsavo.gui.utils;

import java.util.HashSet;
import java.util.Set;

import javax.swing.JTree;
import javax.swing.tree.TreeModel;
import javax.swing.tree.TreePath;

/**
 * Utility for expanding and collapsing JTree nodes to specific depths. Uses a HashSet so that no node is visited twice.
 */
public final class TreeExpander {

  private static final TreePathFilter ACCEPT_ALL = path -> true;

  // ==================== Full Tree Operations ====================

  /**
   * Expands all nodes in the tree.
   *
   * @param tree the JTree to expand
   */
  public static void expandAll(JTree tree) {
    setExpandedFromRoot(tree, true, Integer.MAX_VALUE, ACCEPT_ALL);
  }

  /**
   * Expands only the first level of the tree.
   *
   * @param tree the JTree to expand first level
   */
  public static void expandFirstLevel(JTree tree) {
    // With depth 1, the root and each of its direct children are expanded, so grandchildren become
    // visible.
    setExpandedFromRoot(tree, true, 1, ACCEPT_ALL);
  }

  // ==================== Core Methods ====================

  private static void setExpandedFromRoot(JTree tree, boolean expanded, int maxDepth, TreePathFilter filter) {
    TreeModel model = tree.getModel();
    Object root = model.getRoot();
    TreePath rootPath = new TreePath(root);

    setExpandedToDepth(tree, rootPath, expanded, maxDepth, filter);
  }

  /**
   * Expands or collapses a subtree rooted at the specified path.
   */
  public static void setSubtreeExpanded(JTree tree, TreePath path, boolean expanded) {
    setExpandedToDepth(tree, path, expanded, Integer.MAX_VALUE, ACCEPT_ALL);
  }

  /**
   * Sets the expanded state of nodes starting from a given path down to a maximum depth.
   *
   * @param tree     the JTree
   * @param path     the root path to start from
   * @param expanded true to expand, false to collapse
   * @param maxDepth the maximum depth to traverse
   * @param filter   the filter to apply when selecting nodes to expand
   */
  private static void setExpandedToDepth(JTree tree, TreePath path, boolean expanded, int maxDepth, TreePathFilter filter) {
    Set<Object> visitedNodes = new HashSet<>();
    setExpandedRecursive(tree, path, expanded, maxDepth, filter, visitedNodes);
  }

  /**
   * Recursive helper for setting expanded state with cycle detection.
   */
  private static void setExpandedRecursive(JTree tree, TreePath path, boolean expand, int remainingDepth, TreePathFilter filter, Set<Object> visited) {
    // Nodes at depth zero are not descended into, but they still get the state applied below.
    // Children are handled before their parent.
    if (remainingDepth > 0) {
      Object node = path.getLastPathComponent();

      // Cycle detection for graph structures
      if (!visited.contains(node)) {
        visited.add(node);

        TreeModel model = tree.getModel();
        if (model.getChildCount(node) >= 0) {
          int childCount = model.getChildCount(node);

          for (int i = 0; i < childCount; i++) {
            Object child = model.getChild(node, i);
            TreePath childPath = path.pathByAddingChild(child);
            setExpandedRecursive(tree, childPath, expand, remainingDepth - 1, filter, visited);
          }
        }
      }
    }

    // Apply expansion state to current node
    if (filter.accept(path)) {
      if (expand) {
        tree.expandPath(path);
      } else {
        tree.collapsePath(path);
      }
    }
  }
  // ==================== State Management ====================

  /**
   * Gets the current expanded state of all visible rows.
   *
   * @param tree the JTree
   * @return array of boolean values representing expanded state for each row
   */
  public static boolean[] getExpandedState(JTree tree) {
    // Entries are indexed by row, so they only match the tree while its row layout is the same.
    int rowCount = tree.getRowCount();
    boolean[] state = new boolean[rowCount];
    for (int i = 0; i < rowCount; i++) {
      state[i] = tree.isExpanded(i);
    }
    return state;
  }

  /**
   * Restores the expanded state of all visible rows.
   *
   * @param state the array of boolean values representing expanded state for each row
   * @param tree  the JTree
   */
  public static void setExpandedState(boolean[] state, JTree tree) {
    // Rows are processed top to bottom. Expanding row i inserts its children from i+1, the
    // positions they held when the state was captured.
    for (int i = 0; i < state.length; i++) {
      if (state[i]) {
        tree.expandRow(i);
      } else {
        tree.collapseRow(i);
      }
    }
  }

  // ==================== Path Mapping ====================

  /**
   * Maps a TreePath from one tree to another by traversing the structure. This method navigates the destination tree model using the same child indices as the
   * source path, ensuring that the path exists in the destination tree. Returns null if any step cannot be mapped.
   *
   * @param path the source path
   * @param from the source JTree
   * @param to   the destination JTree
   * @return a TreePath that maps to the destination tree, or null if mapping fails
   */
  public static TreePath mapPath(TreePath path, JTree from, JTree to) {
    Object[] oldPath = path.getPath();
    Object[] newPath = new Object[oldPath.length];
    // The two roots are paired by position, whatever the source root is. A one-element path maps
    // to the destination root.
    newPath[0] = to.getModel().getRoot();

    // Traverse the tree model using child indices, ensuring we always use valid nodes
    for (int i = 1; i < oldPath.length; i++) {
      Object oldNode = oldPath[i - 1];
      Object targetNode = oldPath[i];

      // Find the index of the target node in the old tree's model
      int index = from.getModel().getIndexOfChild(oldNode, targetNode);
      if (index == -1) {
        // The node doesn't exist in the old tree model, so we can't map it
        return null;
      }

      // Get the child from the new tree using the same index
      Object newParent = newPath[i - 1];
      Object newNode = to.getModel().getChild(newParent, index);

      if (newNode == null) {
        // The child doesn't exist in the new tree at this index
        return null;
      }

      newPath[i] = newNode;
    }

    return new TreePath(newPath);
  }

  /**
   * Maps a TreePath from one tree to another based on visual row position. This uses the row of the path in the source tree and looks up the same row in
   * the destination tree. Returns null if the path has no row in the source tree.
   *
   * @param path the source path
   * @param from the source JTree
   * @param to   the destination JTree
   * @return a TreePath in the destination tree at the same row, or null if out of bounds
   */
  public static TreePath mapRowPath(TreePath path, JTree from, JTree to) {
    // Works only for a path visible in the source tree. The result assumes both trees show the
    // same rows.
    int row = from.getRowForPath(path);
    if (row != -1) {
      return to.getPathForRow(row);
    } else {
      return null;
    }
  }

  // ==================== Tree Synchronization ====================

  /**
   * Links two trees to synchronize their expanded state.
   *
   * @param first  the first JTree
   * @param second the second JTree
   * @param mapped the mapping flag passed to both expansion listeners
   */
  public static void linkTrees(JTree first, JTree second, boolean mapped) {
    // One listener is added to each tree, with source and destination swapped.
    first.addTreeExpansionListener(new TreeSyncListener(mapped, first, second));
    second.addTreeExpansionListener(new TreeExpansionSync(mapped, second, first));
  }
}
