/*
 * Marker interface: a TableModel subtype that adds no members.
 */
package com.solsavo.gui.lib.table;

import javax.swing.table.TableModel;

public interface ExtendedTableModel extends TableModel {
}
