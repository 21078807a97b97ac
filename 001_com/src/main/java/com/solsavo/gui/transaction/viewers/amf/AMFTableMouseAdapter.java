/*
 * Handles mouse input on an AMF tree table. A platform popup trigger opens the transaction popup
 * menu, a double-click on column 2 shows that cell's value, and a double-click on column 1 jumps
 * to the node a reference points at. The model and transaction are fixed at construction and used
 * for the reference lookup and the popup.
 */
package com.solsavo.gui.transaction.viewers.amf;

import com.solsavo.CharlesContext;
import com.solsavo.gui.lib.table.CellDoubleClickListener;
import com.solsavo.gui.lib.treetable.JTreeTable;
import com.solsavo.gui.transaction.popups.TransactionViewerPopupMenu;
import com.solsavo.gui.transaction.viewers.lib.PropertyNode;
import com.solsavo.model.TransactionRecord;
import com.elnera.AMFWrapper;
import com.elnera.AMFReferable;

import java.awt.Component;
import java.awt.Point;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.tree.TreePath;

public final class AMFTableMouseAdapter extends MouseAdapter {

  private final AmfTreeModel model;
  private final TransactionRecord transaction;


  public AMFTableMouseAdapter(AmfTreeModel model, TransactionRecord transaction) {
    this.model = model;
    this.transaction = transaction;
  }


  @Override
  public final void mousePressed(MouseEvent e) {
    // Popup triggers are checked on both press and release because platforms differ in which event
    // Swing flags as the trigger.
    if(e.isPopupTrigger()) {
      TransactionViewerPopupMenu menu = new TransactionViewerPopupMenu(transaction);
      menu.show((Component)e.getSource(), e.getX(), e.getY());
    }
  }


  @Override
  public final void mouseReleased(MouseEvent e) {
    if(e.isPopupTrigger()) {
      TransactionViewerPopupMenu menu = new TransactionViewerPopupMenu(transaction);
      menu.show((Component)e.getSource(), e.getX(), e.getY());
    }
  }


  @Override
  public final void mouseClicked(MouseEvent e) {
    // The listener must be attached to a JTreeTable, since the event source is cast to one.
    JTreeTable src = (JTreeTable)e.getSource();
    if(e.getClickCount() == 2) {
      Point p = e.getPoint();
      int row = src.rowAtPoint(p);
      int col = src.columnAtPoint(p);

      if(col == 2) {
        Object value = src.getValueAt(row, col);
        CellDoubleClickListener.showCellValue(value, p, src);
      } else if(col == 1) {
        // see if this is a reference
        Object value = src.getValueAt(row, 0);
        // Column 0 holds the tree node, so a PropertyNode is unwrapped to reach the AMF value that
        // may be a reference.
        if(value instanceof PropertyNode) {
          value = ((PropertyNode)value).getValue();
        }
        if(value instanceof AMFWrapper) {
          AMFReferable target = ((AMFWrapper)value).getReferable();
          if(target != null) {
            TreePath path = model.getPath(target);
            if(path != null) {
              // The parent path is expanded first so the target row exists before it is selected
              // and scrolled to.
              src.getTree().expandPath(path.getParentPath());
              src.getTree().setSelectionPath(path);

              // make it visible
              src.scrollRectToVisible(src.getTree().getPathBounds(path));
            } else {
              CharlesContext.getInstance().error("Failed to find reference source for this node");
            }
          } else {
            CharlesContext.getInstance().error("This reference has no source");
          }
        }
      }
    }
  }

}
