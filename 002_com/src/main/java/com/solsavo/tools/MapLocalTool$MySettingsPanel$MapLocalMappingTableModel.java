/*
 * Table model showing local mappings in two columns, the source location and the local path as a
 * File, over the rows list held by AbstractRowsTableModel; newRow supplies a blank entry whenever
 * a row is added.
 */
package com.solsavo.tools;

import com.solsavo.gui.lib.table.AbstractRowsTableModel;

import java.io.File;
import java.util.Objects;

class MapLocalTool$MySettingsPanel$MapLocalMappingTableModel extends AbstractRowsTableModel<MapLocalEntry> {

  final MapLocalTool$MySettingsPanel panel;


  @SuppressWarnings("null")
  MapLocalTool$MySettingsPanel$MapLocalMappingTableModel(MapLocalTool$MySettingsPanel panel) {
    this.panel = Objects.requireNonNull(panel);
  }

  @Override
  public int getColumnCount() {
    return 2;
  }

  @Override
  public Object getValueAt(int rowIndex, int columnIndex) {
    // rowIndex must be a valid index into rows, or the list lookup throws.
    MapLocalEntry entry = rows.get(rowIndex);
    switch (columnIndex) {
      case 0:
        return entry.getSource();
      case 1:
        // A null path gives an empty cell rather than a File, since new File(null) throws
        // NullPointerException.
        if (entry.getLocalPath() != null)
          return new File(entry.getLocalPath());
        return null;
      default:
        return null;
    }
  }

  @Override
  public Class<?> getColumnClass(int columnIndex) {
    switch (columnIndex) {
      case 0:
        return String.class;
      case 1:
        return File.class;
      default:
        return null;
    }
  }

  @Override
  public String getColumnName(int colIndex) {
    switch (colIndex) {
      case 0:
        return "Location";
      case 1:
        return "Local Path";
      default:
        return null;
    }
  }

  @Override
  public MapLocalEntry newRow() {
    return new MapLocalEntry();
  }

}
