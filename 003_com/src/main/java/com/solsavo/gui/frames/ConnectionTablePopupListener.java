/*
 * Adds a right-click menu to the connections table, with Cancel and Terminate actions on the
 * connection in the clicked row. The popup is shown from whichever mouse event the platform
 * reports as the popup trigger.
 */
package com.solsavo.gui.frames;

import com.xk72.proxy.Connection;
import com.solsavo.gui.lib.table.CellDoubleClickListener;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.MouseEvent;
import java.util.Objects;

import javax.swing.AbstractAction;
import javax.swing.JPopupMenu;
import javax.swing.JTable;

class ConnectionTablePopupListener extends CellDoubleClickListener
{
   ConnectionTablePopupListener(ActiveConnectionsFrame frame)
   {
      super(5);
      Objects.requireNonNull(frame);
   }
   
   @Override
   public void mousePressed(MouseEvent e)
   {
      // Both press and release are checked because platforms differ on which of the two events is
      // the popup trigger.
      if (e.isPopupTrigger())
      {
         showPopup(e);
         // Consuming the trigger keeps the parent listener and other listeners from acting on the
         // same click.
         e.consume();
      }
   }

   @Override
   public void mouseReleased(MouseEvent e)
   {
      if (e.isPopupTrigger())
      {
         showPopup(e);
         e.consume();
      }
   }
   
   private void showPopup(MouseEvent e)
   {
      JTable table = (JTable) e.getSource();
      int row = table.rowAtPoint(e.getPoint());
      // rowAtPoint returns -1 for a click below the last row, so no menu is shown there.
      if (row < 0)
      {
         return;
      }
      // Relies on the table returning the row's Connection for column -1; any other value makes
      // this cast throw.
      Connection connection = (Connection) table.getValueAt(row, -1);
      
      JPopupMenu menu = new JPopupMenu();
      menu.add(new AbstractAction("Cancel") {
         @Override
         public void actionPerformed(ActionEvent e)
         {
            connection.cancel();
         }
      });
      menu.add(new AbstractAction("Terminate") {
         @Override
         public void actionPerformed(ActionEvent e)
         {
            connection.stop();
         }
      });
      
      menu.show((Component) e.getSource(), e.getX(), e.getY());
   }
}
