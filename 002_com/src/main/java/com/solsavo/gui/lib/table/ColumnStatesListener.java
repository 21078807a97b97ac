/*
 * Callback for changes to a table's column layout, given the affected column model.
 */
package com.solsavo.gui.lib.table;

import javax.swing.table.TableColumnModel;

public interface ColumnStatesListener {
   void columnModelChanged(TableColumnModel model);
}
