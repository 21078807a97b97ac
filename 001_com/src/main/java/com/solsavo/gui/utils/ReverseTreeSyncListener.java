/*
 * Mirrors expansion and collapse from one tree onto another. syncExpansion installs it on the
 * target tree with the trees swapped, so here sourceTree is the tree whose events arrive and
 * targetTree the tree that is changed.
 */
package com.solsavo.gui.utils;

import javax.swing.JTree;
import javax.swing.event.TreeExpansionEvent;
import javax.swing.event.TreeExpansionListener;
import javax.swing.tree.TreePath;

final class ReverseTreeSyncListener implements TreeExpansionListener {
   /**
    * True maps paths by child index through TreeExpansions.mapPath; false maps them by visible row
    * through mapPathByRow.
    */
   private boolean horizontallyAligned;
   private JTree sourceTree;
   private JTree targetTree;

   ReverseTreeSyncListener(boolean horizontallyAligned, JTree sourceTree, JTree targetTree) {
      this.horizontallyAligned = horizontallyAligned;
      this.sourceTree = sourceTree;
      this.targetTree = targetTree;
   }

   @Override
   public final void treeExpanded(TreeExpansionEvent event) {
      TreePath mappedTreePath;
      // A null mapping, when the other tree has no matching node or row, leaves the other tree
      // unchanged.
      if ((mappedTreePath = this.horizontallyAligned
         ? TreeExpansions.mapPath(event.getPath(), this.sourceTree, this.targetTree)
         : TreeExpansions.mapPathByRow(event.getPath(), this.sourceTree, this.targetTree))
         != null) {
         this.targetTree.expandPath(mappedTreePath);
      }
   }

   @Override
   public final void treeCollapsed(TreeExpansionEvent event) {
      TreePath mappedTreePath;
      if ((mappedTreePath = this.horizontallyAligned
         ? TreeExpansions.mapPath(event.getPath(), this.sourceTree, this.targetTree)
         : TreeExpansions.mapPathByRow(event.getPath(), this.sourceTree, this.targetTree))
         != null) {
         this.targetTree.collapsePath(mappedTreePath);
      }
   }
}
