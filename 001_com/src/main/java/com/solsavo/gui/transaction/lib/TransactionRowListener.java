/*
 * Listens for double-clicks on a table row, looks up that row's TransactionRecord in the table
 * model and hands it to a SelectionListener.
 */
package com.solsavo.gui.transaction.lib;

import com.solsavo.gui.session.list.SelectionListener;
import com.solsavo.model.TransactionRecord;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JTable;

public final class TransactionRowListener extends MouseAdapter {
   private final JTable table;
   private final SelectionListener selector;

   public TransactionRowListener(JTable table, SelectionListener selector) {
      this.table = table;
      this.selector = selector;
   }

   @Override
   public final void mouseClicked(MouseEvent e) {
      // Only a click count of exactly 2 acts; single and triple clicks are ignored.
      if (e.getClickCount() == 2) {
         // rowAtPoint gives -1 when the click falls below the last row.
         int row = this.table.rowAtPoint(e.getPoint());
         if (row != -1) {
            // Column -1 is passed to the model; the result is cast, so it must be a
            // TransactionRecord or null.
            TransactionRecord selTx = (TransactionRecord)this.table.getModel().getValueAt(this.table.convertRowIndexToModel(row), -1);
            if (selTx != null) {
               this.selector.select(selTx);
            }
         }
      }

   }
}
