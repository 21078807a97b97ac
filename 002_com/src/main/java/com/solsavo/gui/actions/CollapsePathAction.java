/*
 * Swing action that collapses the whole subtree under each given tree path through TreeExpander,
 * defaulting to the tree's selection.
 */
package com.solsavo.gui.actions;

import com.solsavo.gui.utils.TreeExpander;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.JTree;
import javax.swing.tree.TreePath;

public class CollapsePathAction extends AbstractAction {
   private final JTree tree;
   private final TreePath[] paths;

   public CollapsePathAction(JTree tree) {
      // The selection is read once, at construction, so later selection changes do not affect this
      // action.
      this(tree, tree.getSelectionPaths());
   }

   public CollapsePathAction(JTree tree, TreePath[] paths) {
      super("Collapse All");
      this.tree = tree;
      this.paths = paths;
   }

   @Override
   public void actionPerformed(ActionEvent e) {
      // JTree.getSelectionPaths returns null when nothing is selected.
      if (paths == null) {
         return;
      }
      for (TreePath path : paths) {
         TreeExpander.setSubtreeExpanded(tree, path, false);
      }
   }
}
