/*
 * Mouse handler for a tree table. A popup trigger on press or release shows a context menu at the
 * click point. A double click shows the text of the clicked row's first column through
 * CellDoubleClickListener, unless suppressDoubleClick is set. The menu is built from the supplier
 * on first use and then reused.
 */
package com.solsavo.gui.lib.treetable;

import com.solsavo.gui.lib.table.CellDoubleClickListener;

import java.awt.Component;
import java.awt.Point;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.function.Supplier;

import javax.swing.JPopupMenu;

public final class TreeTablePopupMouseHandler extends MouseAdapter {
   private final Supplier<JPopupMenu> menuSupplier;
   /**
    * Cached menu; null until the first popup trigger, then the same instance is shown every time.
    */
   volatile JPopupMenu menu;
   volatile boolean suppressDoubleClick = false; // when set, double clicks do not open the text popup

   public TreeTablePopupMouseHandler(Supplier<JPopupMenu> menuSupplier) {
      this.menuSupplier = menuSupplier;
   }

   /**
    * The supplier is called and the PopupMenuStateListener attached only when no menu is cached,
    * so one menu carries one such listener.
    */
   private JPopupMenu getPopupMenu() {
      if(menu != null) {
         return menu;
      } else {
         JPopupMenu menuItems = this.menuSupplier.get();
         menu = menuItems;
         menuItems.addPopupMenuListener(new PopupMenuStateListener(this));
         return menuItems;
      }
   }

   /**
    * Both press and release are checked because platforms differ in which of the two reports
    * isPopupTrigger.
    */
   public final void mousePressed(MouseEvent mouseEvent) {
      if(mouseEvent.isPopupTrigger()) {
         this.getPopupMenu().show((Component)mouseEvent.getSource(), mouseEvent.getX(), mouseEvent.getY());
      }

   }

   public final void mouseReleased(MouseEvent mouseEvent) {
      if(mouseEvent.isPopupTrigger()) {
         this.getPopupMenu().show((Component)mouseEvent.getSource(), mouseEvent.getX(), mouseEvent.getY());
      }

   }

   public final void mouseClicked(MouseEvent mouseEvent) {
      // The event source must be a JTreeTable; any other source makes this cast throw
      // ClassCastException.
      JTreeTable treeTable = (JTreeTable) mouseEvent.getSource();

      if (!this.suppressDoubleClick) {
         if (mouseEvent.getClickCount() == 2) {
           Point p = mouseEvent.getPoint();
           int row = treeTable.rowAtPoint(p);
           // Column 0 is read whatever column was clicked, so a double click anywhere on a row
           // shows the same text.
           Object valueAt = treeTable.getValueAt(row, 0);
           if (valueAt != null) {
             // the node's text, as the tree column shows it
             String s = valueAt.toString();
             CellDoubleClickListener.showCellValue(s == null ? "" : s, p, treeTable);
           }
         }
      }
   }

}
