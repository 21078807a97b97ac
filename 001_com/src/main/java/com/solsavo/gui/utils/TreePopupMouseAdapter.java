/*
 * Shows an expand and collapse context menu for the tree inside a tree table. The popup trigger is
 * checked on both press and release because platforms differ in which event carries it. The path
 * under the mouse is selected first, then the menu offers ExpandPathAction and CollapsePathAction
 * for the whole selection.
 */
package com.solsavo.gui.utils;

import com.solsavo.gui.actions.CollapsePathAction;
import com.solsavo.gui.actions.ExpandPathAction;
import com.solsavo.gui.lib.treetable.JTreeTable;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JPopupMenu;
import javax.swing.JTree;
import javax.swing.tree.TreePath;

final class TreePopupMouseAdapter extends MouseAdapter {
   private JTree tree;
   private JTreeTable table;

   TreePopupMouseAdapter(JTree treeComponent, JTreeTable tableComponent) {
      this.tree = treeComponent;
      this.table = tableComponent;
   }

   @Override
   public final void mousePressed(MouseEvent event) {
      if (event.isPopupTrigger()) {
         this.showPopup(event);
      }
   }

   @Override
   public final void mouseReleased(MouseEvent event) {
      if (event.isPopupTrigger()) {
         this.showPopup(event);
      }
   }

   /**
    * Right-clicking a row outside the selection replaces the selection with that row, while
    * clicking a row already selected keeps a multi-row selection intact.
    */
   private void selectPathAt(MouseEvent event) {
      TreePath path = this.tree.getPathForLocation(event.getX(), event.getY());
      if (!this.tree.isPathSelected(path)) {
         this.tree.setSelectionPath(path);
      }
   }

   private void showPopup(MouseEvent event) {
      this.selectPathAt(event);
      TreePath[] selectionPaths;
      // No menu appears when nothing is selected or hasNonLeaf finds no non-leaf in the selection.
      if ((selectionPaths = this.tree.getSelectionPaths()) != null && ExpandPathAction.hasNonLeaf(this.tree, selectionPaths)) {
         JPopupMenu popup = new JPopupMenu();
         popup.add(new ExpandPathAction(this.tree, selectionPaths));
         popup.add(new CollapsePathAction(this.tree, selectionPaths));
         popup.show(this.table, event.getX(), event.getY());
      }
   }
}
