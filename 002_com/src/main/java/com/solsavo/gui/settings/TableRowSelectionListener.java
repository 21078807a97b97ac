/*
 * Table model listener that reacts only to row insertions; every other model change is ignored.
 */
package com.solsavo.gui.settings;

import java.util.Objects;

import javax.swing.JTable;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;

final class TableRowSelectionListener implements TableModelListener {
   private JTable table;

   TableRowSelectionListener(ServerSSLCertificatesSettingsPanel panel, JTable table) {
      this.table = table;
      Objects.requireNonNull(panel);
   }

   @Override
   public final void tableChanged(TableModelEvent e) {
      // Added rows take focus and become the selection.
      if (e.getType() == TableModelEvent.INSERT) {
         this.table.requestFocusInWindow();
         int firstRow = e.getFirstRow();
         int lastRow = e.getLastRow();
         // Replaces any earlier selection with the inserted range, inclusive at both ends; for
         // example an insert of rows 3 to 4 selects exactly rows 3 and 4.
         this.table.getSelectionModel().setSelectionInterval(firstRow, lastRow);
      }
   }
}
