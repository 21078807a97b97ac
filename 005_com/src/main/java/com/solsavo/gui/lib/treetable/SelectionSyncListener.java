/*
 * Keeps tree selection in step with the table: each ListSelectionEvent, whatever its range or
 * adjusting state, makes the wrapper recompute its selected tree paths from the selected table
 * rows.
 */
package com.solsavo.gui.lib.treetable;

import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

final class SelectionSyncListener implements ListSelectionListener {

   private JTreeTable.ListToTreeSelectionModelWrapper wrapper;

   SelectionSyncListener(JTreeTable.ListToTreeSelectionModelWrapper wrapper) {
     this.wrapper = wrapper;
   }

   public final void valueChanged(ListSelectionEvent listSelectionEvent) {
     this.wrapper.updateSelectedPathsFromSelectedRows();
   }

}
