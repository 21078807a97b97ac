/*
 * Handles mouse input on the AMF JTreeTable. A popup trigger opens a TransactionViewerPopupMenu
 * for the transaction in au. A double-click either passes the column-2 value to MZhS.qpgr or, in
 * column 1, follows a WYCQ reference to its source node. Following a reference asks the shared
 * tree model for the referenced node's TreePath, then expands, selects and scrolls to it.
 */
package com.solsavo.gui.transaction.viewers.amf;

import com.solsavo.CharlesContext;
import com.solsavo.gui.lib.table.MZhS;
import com.solsavo.gui.lib.treetable.JTreeTable;
import com.solsavo.gui.transaction.popups.TransactionViewerPopupMenu;
import com.solsavo.gui.transaction.viewers.lib.vVOS;
import com.solsavo.model.kEAu;
import com.xk72.amf.WYCQ;
import com.xk72.amf.wbab;

import java.awt.Component;
import java.awt.Point;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.tree.TreePath;

public final class AMFMouseListener extends MouseAdapter {
    private final Szti treeModel;
    private final kEAu au;

    public AMFMouseListener(Szti treeModel, kEAu au) {
        this.treeModel = treeModel;
        this.au = au;
    }

    public final void mousePressed(MouseEvent e) {
        // Both press and release are checked because Swing platforms differ in which of the two
        // events reports the popup trigger.
        if (e.isPopupTrigger()) {
            TransactionViewerPopupMenu contextMenu=new TransactionViewerPopupMenu(au);
            contextMenu.show((Component) e.getSource(), e.getX(), e.getY());
        }
    }

    public final void mouseReleased(MouseEvent e) {
        if (e.isPopupTrigger()) {
            TransactionViewerPopupMenu contextMenu=new TransactionViewerPopupMenu(au);
            contextMenu.show((Component) e.getSource(), e.getX(), e.getY());
        }
    }

    public final void mouseClicked(MouseEvent e) {
        // The source is cast before the click count is checked, so this listener assumes it is
        // only registered on a JTreeTable.
        JTreeTable table = (JTreeTable) e.getSource();
        if (e.getClickCount() != 2)
            return;
        Point clickPoint = e.getPoint();
        int clickRow = table.rowAtPoint(clickPoint);
        int clickColumn = table.columnAtPoint(clickPoint);
        if (clickColumn==2) {
            Object value = table.getValueAt(clickRow, clickColumn);
            MZhS.qpgr(value, clickPoint, table);
        } else if (clickColumn==1) {
            // Column 0 holds the tree node itself, so a column-1 double-click reads the node from
            // there. It unwraps a vVOS via qpgr before testing whether the node is a reference.
            Object node = table.getValueAt(clickRow, 0);
            if (node instanceof vVOS)
                node = ((vVOS) node).qpgr();
            if (node instanceof WYCQ) {
                wbab referencedNode = ((WYCQ) node).xove();
                // A reference without a target reports an error and stops before any tree lookup.
                if (referencedNode == null) {
                    CharlesContext.getInstance().error("This reference has no source");
                    return;
                }
                TreePath sourceTreePath = this.treeModel.WjlP(referencedNode);
                if (sourceTreePath != null) {
                    // The parent path is expanded so the target row is visible, because
                    // JTree.getPathBounds returns null for a path under a collapsed parent.
                    table.getTree().expandPath(sourceTreePath.getParentPath());
                    table.getTree().setSelectionPath(sourceTreePath);
                    table.scrollRectToVisible(table.getTree().getPathBounds(sourceTreePath));
                } else
                    CharlesContext.getInstance().error("Failed to find reference source for this node");
            }
        }
    }
}
