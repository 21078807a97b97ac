/*
 * Shows an expand/collapse context menu for a JTree whose menu is anchored on its JTreeTable. Both
 * press and release are checked because platforms raise the popup trigger on different ones.
 * Before the menu appears, the row under the pointer is selected unless it already belongs to the
 * selection, so right-clicking inside a multi-row selection keeps it. The menu is built only when
 * ExpandPathAction.hasNonLeafPath reports true for the selected paths, and both actions receive
 * the same path array.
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

final class TreePopupListener extends MouseAdapter {
    private JTree tree;
    private JTreeTable treeTable;

    TreePopupListener(final JTree tree, final JTreeTable treeTable) {
        this.tree = tree;
        this.treeTable = treeTable;
    }

    @Override
    public final void mousePressed(final MouseEvent e) {
        if (e.isPopupTrigger()) {
            showContextMenu(e);
        }
    }

    @Override
    public final void mouseReleased(final MouseEvent e) {
        if (e.isPopupTrigger()) {
            showContextMenu(e);
        }
    }

    private void selectPathAt(final MouseEvent e) {
        final TreePath path = tree.getPathForLocation(e.getX(), e.getY());
        // Over empty space getPathForLocation returns null, which is never reported as selected,
        // so setSelectionPath(null) clears the selection and the null check below then ends the
        // method.
        if (!tree.isPathSelected(path)) {
           tree.setSelectionPath(path);
        }
    }

    private void showContextMenu(final MouseEvent e) {
        selectPathAt(e);

        final TreePath[] paths = tree.getSelectionPaths();
        // getSelectionPaths returns null, not an empty array, when nothing is selected.
        if (paths == null) {
            return;
        }

        if (!ExpandPathAction.hasNonLeafPath(tree, paths)) {
            return;
        }

        final JPopupMenu popup = new JPopupMenu();
        popup.add(new ExpandPathAction(tree, paths));
        popup.add(new CollapsePathAction(tree, paths));
        // The menu is positioned on the tree table at the event's own x and y.
        popup.show(treeTable, e.getX(), e.getY());
    }
}
