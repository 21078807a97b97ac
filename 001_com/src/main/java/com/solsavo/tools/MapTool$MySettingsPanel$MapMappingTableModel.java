package com.solsavo.tools;

import com.solsavo.gui.lib.table.AbstractRowsTableModel;

/**
 * Two-column table model, From and To, over the mapping rows.
 */
class MapTool$MySettingsPanel$MapMappingTableModel extends AbstractRowsTableModel<MapMapping> {

	final MapTool$MySettingsPanel settingsPanel;

	MapTool$MySettingsPanel$MapMappingTableModel(final MapTool$MySettingsPanel settingsPanel) {
		super();
		this.settingsPanel = settingsPanel;
	}

	@Override
	public int getColumnCount() {
		return 2;
	}

	@Override
	public Object getValueAt(final int row, final int column) {
		final MapMapping m = rows.get(row);
		switch (column) {
			case 0:
				return m.getSourceLocation();
			case 1:
				return m.getDestLocation();
		}
		// Columns other than 0 and 1 have no value.
		return null;
	}

	@Override
	public Class<?> getColumnClass(final int column) {
		switch (column) {
			case 0:
			case 1:
				return String.class;
		}
		return null;
	}

	@Override
	public String getColumnName(final int column) {
		switch (column) {
			case 0:
				return "From";
			case 1:
				return "To";
		}
		return null;
	}

	@Override
	public MapMapping newRow() {
		// Starts each new row as an empty MapMapping.
		return new MapMapping();
	}
}
