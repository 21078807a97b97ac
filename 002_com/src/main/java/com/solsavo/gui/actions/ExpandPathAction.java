/*
 * Swing action that fully expands the subtree under each given path through TreeExpander. It also
 * offers a helper that tells whether any path ends at an expandable node.
 */
package com.solsavo.gui.actions;

import com.solsavo.gui.utils.TreeExpander;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.JTree;
import javax.swing.tree.TreePath;

public class ExpandPathAction extends AbstractAction {
   private final JTree tree;
   private final TreePath[] paths;

   public ExpandPathAction(JTree tree) {
      // The selection is captured once, at construction.
      this(tree, tree.getSelectionPaths());
   }

   public ExpandPathAction(JTree tree, TreePath[] paths) {
      super("Expand All");
      this.tree = tree;
      this.paths = paths;
   }

   @Override
   public void actionPerformed(ActionEvent e) {
      for (TreePath path : paths) {
         TreeExpander.setSubtreeExpanded(tree, path, true);
      }
   }

   /**
    * Returns true at the first path whose last component the tree model does not call a leaf. For
    * example, for paths ending at a leaf and then at a folder, it returns true on the second.
    */
   public static boolean hasNonLeafPath(JTree tree, TreePath[] paths) {
      for (TreePath path : paths) {
         Object node = path.getLastPathComponent();
         if (!tree.getModel().isLeaf(node)) {
            return true;
         }
      }
      return false;
   }
}
