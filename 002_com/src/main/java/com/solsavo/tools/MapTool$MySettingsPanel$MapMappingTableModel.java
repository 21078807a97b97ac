/*
 * Table model showing remote mapping rules in From and To columns, the rule's source and
 * destination locations, over the rows list held by AbstractRowsTableModel; newRow supplies a
 * blank rule whenever a row is added.
 */
package com.solsavo.tools;

import com.solsavo.gui.lib.table.AbstractRowsTableModel;

import java.util.Objects;

class MapTool$MySettingsPanel$MapMappingTableModel extends AbstractRowsTableModel<MapRemoteRule> {

  final MapTool$MySettingsPanel panel;


  @SuppressWarnings("null")
  MapTool$MySettingsPanel$MapMappingTableModel(MapTool$MySettingsPanel panel) {
    this.panel = Objects.requireNonNull(panel);
  }

  @Override
  public int getColumnCount() {
    return 2;
  }

  @Override
  public Object getValueAt(int rowIndex, int columnIndex) {
    // rowIndex must be a valid index into rows; column indices other than 0 and 1 give null.
    MapRemoteRule entry = rows.get(rowIndex);
    switch (columnIndex) {
      case 0:
        return entry.getSource();
      case 1:
        return entry.getDest();
      default:
        return null;
    }
  }

  @Override
  public Class<?> getColumnClass(int columnIndex) {
    switch (columnIndex) {
      case 0:
      case 1:
        return String.class;
      default:
        return null;
    }
  }

  @Override
  public String getColumnName(int colIndex) {
    switch (colIndex) {
      case 0:
        return "From";
      case 1:
        return "To";
      default:
        return null;
    }
  }

  @Override
  public MapRemoteRule newRow() {
    return new MapRemoteRule();
  }

}
