/*
 * Opens a Cancel/Terminate context menu for the connection in the table row under the mouse. Both
 * press and release are checked, because the platform decides which of them is the popup trigger.
 * The superclass is given 5.
 */
package com.solsavo.gui.frames;

import com.xk72.proxy.Connection;
import com.solsavo.gui.lib.table.CellDoubleClickListener;

import java.awt.Component;
import java.awt.event.MouseEvent;

import javax.swing.JPopupMenu;
import javax.swing.JTable;

class ConnectionTableMouseListener extends CellDoubleClickListener {
   ConnectionTableMouseListener(final ActiveConnectionsFrame frame) {
      super(5);
   }

   @Override
   public void mousePressed(final MouseEvent event) {
      if (event.isPopupTrigger()) {
         this.showPopupMenu(event);
         // Consuming the trigger marks it handled after the menu is shown.
         event.consume();
      }

   }

   @Override
   public void mouseReleased(final MouseEvent event) {
      if (event.isPopupTrigger()) {
         this.showPopupMenu(event);
         event.consume();
      }

   }

   private void showPopupMenu(final MouseEvent event) {
      JTable source;
      // Column -1 is requested from the table, and the result is cast to Connection, so the model
      // must return the row's Connection for that column.
      Connection connection = (Connection)(source = (JTable)event.getSource()).getValueAt(source.rowAtPoint(event.getPoint()), -1);
      JPopupMenu menu;
      (menu = new JPopupMenu()).add(new ActiveConnectionsFrame$4$1(this, "Cancel", connection));
      menu.add(new ActiveConnectionsFrame$4$2(this, "Terminate", connection));
      menu.show((Component)event.getSource(), event.getX(), event.getY());
   }
}
