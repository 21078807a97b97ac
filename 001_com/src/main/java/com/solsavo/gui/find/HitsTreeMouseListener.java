package com.solsavo.gui.find;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JPopupMenu;
import javax.swing.tree.TreePath;

/**
 * Mouse handling of the results tree: a double click on a hit shows it in the session, the popup
 * offers to remove the selected results.
 */
final class HitsTreeMouseListener extends MouseAdapter
{
    final AdvancedFindDialog dialog;

    HitsTreeMouseListener(AdvancedFindDialog dialog)
    {
        this.dialog = dialog;
    }

    @Override
    public final void mouseClicked(MouseEvent e)
    {
        if (e.getClickCount() == 2 && !e.isPopupTrigger()) {
            TreePath path = this.dialog.tree.getPathForLocation(e.getX(), e.getY());
            if (path != null && path.getLastPathComponent() instanceof SearchHit) {
                this.dialog.revealHit((SearchHit) path.getLastPathComponent());
            }
        }
    }

    @Override
    public final void mousePressed(MouseEvent e)
    {
        this.showPopup(e);
    }

    @Override
    public final void mouseReleased(MouseEvent e)
    {
        this.showPopup(e);
    }

    private void showPopup(MouseEvent e)
    {
        if (!e.isPopupTrigger()) {
            return;
        }
        TreePath path = this.dialog.tree.getPathForLocation(e.getX(), e.getY());
        if (path == null) {
            return;
        }
        // Right-clicking outside the selection selects the clicked row first.
        if (!this.dialog.tree.isPathSelected(path)) {
            this.dialog.tree.setSelectionPath(path);
        }
        JPopupMenu menu = new JPopupMenu();
        menu.add(new AdvancedFindDialog.RemoveHitsAction(this, "Remove"));
        menu.show(this.dialog.tree, e.getX(), e.getY());
        e.consume();
    }
}
