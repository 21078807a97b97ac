/*
 * Single-column model of location matches: it holds a copy of each given match, shows each match's
 * location as text under the header Location, and creates a DefaultLocationMatch for new rows.
 */
package com.solsavo.gui.lib.table;

import com.xk72.common.net.Location;

import java.util.ArrayList;
import java.util.List;

public class LocationsTableModel extends AbstractRowsTableModel<com.xk72.common.net.LocationMatch> {
    public LocationsTableModel(java.util.List<com.xk72.common.net.LocationMatch> locations) {
        // Presized to the source list; a null list throws NullPointerException here.
        super(new ArrayList<>(locations.size()));
        for (var location : locations) {
            // Each row stores the result of copy() rather than the caller's object.
            rows.add(location.copy());
        }
    }
    @Override
    public int getColumnCount() {
        return 1;
    }
    @Override
    public com.xk72.common.net.LocationMatch newRow() {
        return new com.xk72.common.net.DefaultLocationMatch();
    }
    @Override
    public Object getValueAt(int rowIndex, int columnIndex) {
        switch (columnIndex) {
            case 0:
                var location = rows.get(rowIndex);
                Location l = location.getLocation();
                // A match without a location gives a null cell value, which the default renderer
                // shows as empty.
                if (l != null) {
                    return l.toString();
                }
                return null;
            // Any other column index yields null, as do the class and name lookups below.
            default:
                return null;
        }
    }
    @Override
    public Class<?> getColumnClass(int columnIndex) {
        switch (columnIndex) {
            case 0:
                return String.class;
            default:
                return null;
        }
    }
    @Override
    public String getColumnName(int columnIndex) {
        switch (columnIndex) {
            case 0:
                return "Location";
            default:
                return null;
        }
    }
}
