package com.solsavo.gui.transaction.viewers;

import com.solsavo.gui.lib.table.AbstractRowsTableModel;

import java.util.Objects;

/**
 * Shows location, request type and response type. The type cells show the content type's display
 * name.
 */
class TransactionViewerContentTypeManager$SettingsPanel$ViewerContentTypeMappingTableModel extends AbstractRowsTableModel<ContentTypeMapping> {
	final TransactionViewerContentTypeManager$SettingsPanel settingsPanel;

	TransactionViewerContentTypeManager$SettingsPanel$ViewerContentTypeMappingTableModel(TransactionViewerContentTypeManager$SettingsPanel panel) {
		this.settingsPanel = Objects.requireNonNull(panel);
	}

	@Override
	public int getColumnCount() {
		return 3;
	}

	@Override
	public Object getValueAt(int rowIndex, int columnIndex) {
		ContentTypeMapping row = this.rows.get(rowIndex);

		switch (columnIndex) {
    		case 0: {
    			return row.getLocation();
    		}
    		case 1: {
    			// A mapping may leave a side unconfigured. The cell is then empty instead of
    			// failing on getType.
    			if (row.getRequestType() == null) {
    				return null;
    			}
    			return row.getRequestType().getType().getDisplayName();
    		}
    		case 2: {
    			if (row.getResponseType() == null) {
    				return null;
    			}
    			return row.getResponseType().getType().getDisplayName();
    		}
		}
		
		// Any column index outside 0 to 2 gives null, here and in the other column methods.
		return null;
	}

	@Override
	public Class<?> getColumnClass(int columnIndex) {
		switch (columnIndex) {
    		case 0: {
    			return String.class;
    		}
    		case 1: {
    			return String.class;
    		}
    		case 2: {
    			return String.class;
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
    			return "Request Type";
    		}
    		case 2: {
    			return "Response Type";
    		}
		}
		
		return null;
	}

	@Override
	public ContentTypeMapping newRow() {
		return new ContentTypeMapping();
	}
}
