package com.solsavo.tools;

import com.solsavo.gui.lib.table.AbstractRowsTableModel;

import java.io.File;
import java.util.Objects;

class MapLocalTool$MySettingsPanel$MapLocalMappingTableModel extends AbstractRowsTableModel<MapLocalMapping> {
  final MapLocalTool$MySettingsPanel settingsPanel;

  MapLocalTool$MySettingsPanel$MapLocalMappingTableModel(MapLocalTool$MySettingsPanel panel) {
    this.settingsPanel = Objects.requireNonNull(panel);
    super();
  }

  @Override
  public int getColumnCount() {
    return 2;
  }

  @Override
  public Object getValueAt(int rowIndex, int columnIndex) {
    // Column 0 holds the source location. Column 1 holds the local path as a File, or null when no
    // path is set. Any other column gives null.
    final MapLocalMapping mapping = this.rows.get(rowIndex);
    switch (columnIndex) {
      case 0: {
        return mapping.getSourceLocation();
      }
      case 1: {
        return (mapping.getDest() != null) ? new File(mapping.getDest()) : null;
      }
    }
    return null;
  }

  @Override
  public Class<?> getColumnClass(int columnIndex) {
    switch (columnIndex) {
      case 0: {
        return String.class;
      }
      case 1: {
        return File.class;
      }
    }
    return null;
  }

  @Override
  public String getColumnName(int columnIndex) {
    switch (columnIndex) {
      case 0: {
        return "Location";
      }
      case 1: {
        return "Local Path";
      }
    }
    return null;
  }

  @Override
  public MapLocalMapping newRow() {
    return new MapLocalMapping();
  }
}
