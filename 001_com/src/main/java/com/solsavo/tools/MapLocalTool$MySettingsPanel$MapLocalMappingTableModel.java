/*
 * Table model for map-local mappings with two columns: the source location, and the local
 * destination wrapped in a File. Rows live in the inherited rows list, and newRow supplies an
 * empty MapLocalMapping when a row is added.
 */
package com.solsavo.tools;

import com.solsavo.gui.lib.table.AbstractRowsTableModel;

import java.io.File;

class MapLocalTool$MySettingsPanel$MapLocalMappingTableModel extends AbstractRowsTableModel<MapLocalMapping> {
    final MapLocalTool$MySettingsPanel owner;

    MapLocalTool$MySettingsPanel$MapLocalMappingTableModel(MapLocalTool$MySettingsPanel settingsPanel) {
        this.owner = settingsPanel;
    }

    @Override
    public int getColumnCount() {
        return 2;
    }

    @Override
    public Object getValueAt(int rowIndex, int columnIndex) {
        MapLocalMapping mapping = rows.get(rowIndex);
        switch (columnIndex) {
            case 0:
                return mapping.getSourceLocation();
            case 1:
                // A mapping with no destination yields null instead of a File, so new File is
                // never called with null, which would throw.
                if (mapping.getDestination() != null) {
                    return new File(mapping.getDestination());
                }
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
    public String getColumnName(int column) {
        switch (column) {
            case 0:
                return "Location";
            case 1:
                return "Local Path";
            default:
                return null;
        }
    }

    @Override
    public MapLocalMapping newRow() {
        return new MapLocalMapping();
    }
}
