/*
 * Shows an expand/collapse popup over a tree table when the platform's popup trigger fires. The
 * clicked row is selected first unless it is already selected, so right-clicking inside a
 * multi-selection keeps the whole selection.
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

final class TreeContextMenuListener extends MouseAdapter {

  private JTree tree;
  private JTreeTable table;

  TreeContextMenuListener(JTree tree, JTreeTable table) {
    this.tree = tree;
    this.table = table;
  }

  /**
   * Both press and release are checked because platforms differ on which of them is the popup
   * trigger.
   */
  @Override
  public final void mousePressed(MouseEvent e) {
    if (e.isPopupTrigger()) {
      showPopupMenu(e);
    }
  }

  @Override
  public final void mouseReleased(MouseEvent e) {
    if (e.isPopupTrigger()) {
      showPopupMenu(e);
    }
  }

  private void selectPathAt(MouseEvent e) {
    TreePath treePath = tree.getPathForLocation(e.getX(), e.getY());
    if (!tree.isPathSelected(treePath)) {
      tree.setSelectionPath(treePath);
    }
  }

  private void showPopupMenu(MouseEvent e) {
    selectPathAt(e);

    TreePath[] treePaths = tree.getSelectionPaths();
    // Clicking empty space gives a null path, which clears the selection, so no menu appears. The
    // menu also needs at least one selected non-leaf path.
    if ((treePaths != null) && (ExpandPathAction.hasNonLeafPath(tree, treePaths))) {
      JPopupMenu popupMenu = new JPopupMenu();
      popupMenu.add(new ExpandPathAction(tree, treePaths));
      popupMenu.add(new CollapsePathAction(tree, treePaths));
      popupMenu.show(table, e.getX(), e.getY());
    }
  }

}
