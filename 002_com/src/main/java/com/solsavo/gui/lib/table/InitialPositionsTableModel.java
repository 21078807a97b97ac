/*
 * Table model that also supplies default view positions for its columns and a full name for each
 * column.
 */
package com.solsavo.gui.lib.table;

import javax.swing.table.TableModel;

public interface InitialPositionsTableModel extends TableModel {
    int[] getInitialPositions();

    String getColumnFullName(int column);
}
