/*
 * Expands, collapses, snapshots and mirrors JTree expansion state. The expand and setExpanded
 * calls all lead into setExpandedRecursive, which walks the tree model to a depth limit and
 * applies expandPath or collapsePath to each path the filter accepts. getExpandedState and
 * setExpandedState save and restore expansion by row. mapPath, mapPathByRow and syncExpansion let
 * two trees of matching shape follow each other.
 */
package com.solsavo.gui.utils;

import java.util.HashSet;
import java.util.Set;

import javax.swing.JTree;
import javax.swing.tree.TreeModel;
import javax.swing.tree.TreePath;

public final class TreeExpansions {
   /**
    * Filter used by every public entry point; it accepts every path.
    */
   private static final TreePathFilter ACCEPT_ALL = path -> true;

   public static void expandAll(JTree tree) {
      expand(tree, true, Integer.MAX_VALUE, ACCEPT_ALL);
   }

   public static void expandTopLevel(JTree tree) {
      // Depth 1 reaches the root's direct children, which are expanded along with the root, so the
      // grandchildren become visible.
      expand(tree, true, 1, ACCEPT_ALL);
   }

   private static void expand(JTree tree, boolean expanded, int depth, TreePathFilter pathFilter) {
      Object root;
      TreePath rootPath = new TreePath(root = tree.getModel().getRoot());
      setExpandedFiltered(tree, rootPath, true, depth, pathFilter);
   }

   public static void setExpanded(JTree tree, TreePath path, boolean expanded) {
      setExpandedFiltered(tree, path, expanded, Integer.MAX_VALUE, ACCEPT_ALL);
   }

   private static void setExpandedFiltered(JTree tree, TreePath path, boolean expanded, int depth, TreePathFilter pathFilter) {
      setExpandedRecursive(tree, path, expanded, depth, pathFilter, new HashSet());
   }

   /**
    * Children are handled before their parent, so a collapse closes inner paths first. The visited
    * set stops repeat visits to a node that appears more than once in the model. Paths at depth 0
    * are still expanded or collapsed, just not descended into.
    */
   private static void setExpandedRecursive(JTree tree, TreePath path, boolean expanded, int depth, TreePathFilter pathFilter, Set<Object> visited) {
      if (depth > 0) {
         Object node = path.getLastPathComponent();
         if (!visited.contains(node)) {
            visited.add(node);
            TreeModel model = tree.getModel();
            int childCount;
            if ((childCount = model.getChildCount(node)) >= 0) {
               for (int i = 0; i < childCount; i++) {
                  Object child = model.getChild(node, i);
                  setExpandedRecursive(tree, path.pathByAddingChild(child), expanded, depth - 1, pathFilter, visited);
               }
            }
         }
      }

      if (pathFilter.accept(path)) {
         if (expanded) {
            tree.expandPath(path);
         } else {
            tree.collapsePath(path);
         }
      }
   }

   public static boolean[] getExpandedState(JTree tree) {
      int rows = tree.getRowCount();
      boolean[] expanded = new boolean[rows];

      for (int i = 0; i < rows; i++) {
         expanded[i] = tree.isExpanded(i);
      }

      return expanded;
   }

   public static void setExpandedState(boolean[] expandedState, JTree tree) {
      // Rows are applied top down, so expanding row i inserts its children as the next rows before
      // they are reached; with the same model as at snapshot time, this lines the indices up again
      // after the tree is rebuilt from collapsed.
      for (int i = 0; i < expandedState.length; i++) {
         if (expandedState[i]) {
            tree.expandRow(i);
         } else {
            tree.collapseRow(i);
         }
      }
   }

   /**
    * Matches nodes by child position, not identity. A source path through child 2 of the root,
    * then child 0 of that, maps to child 0 of child 2 under the target root. Returns null when a
    * source node is not found under its parent or the target has no child at that index.
    */
   public static TreePath mapPath(TreePath sourcePath, JTree sourceTree, JTree targetTree) {
      Object[] sourceEntries = sourcePath.getPath();
      Object[] targetEntries = new Object[sourceEntries.length];
      targetEntries[0] = targetTree.getModel().getRoot();

      for (int i = 1; i < sourceEntries.length; i++) {
         int index;
         if ((index = sourceTree.getModel().getIndexOfChild(sourceEntries[i - 1], sourceEntries[i])) == -1) {
            return null;
         }

         Object target;
         if ((target = targetTree.getModel().getChild(targetEntries[i - 1], index)) == null) {
            return null;
         }

         targetEntries[i] = target;
      }

      return new TreePath(targetEntries);
   }

   /**
    * Null when the source path has no visible row, for example under a collapsed ancestor.
    */
   public static TreePath mapPathByRow(TreePath sourcePath, JTree sourceTree, JTree targetTree) {
      int row;
      if ((row = sourceTree.getRowForPath(sourcePath)) != -1) {
         return targetTree.getPathForRow(row);
      } else {
         return null;
      }
   }

   /**
    * Installs one listener on each tree; the ReverseTreeSyncListener, built with the trees
    * swapped, carries the target tree's changes back to the source.
    */
   public static void syncExpansion(JTree sourceTree, JTree targetTree, boolean horizontallyAligned) {
      sourceTree.addTreeExpansionListener(new TreeExpansionSync(horizontallyAligned, sourceTree, targetTree));
      targetTree.addTreeExpansionListener(new ReverseTreeSyncListener(horizontallyAligned, targetTree, sourceTree));
   }
}
