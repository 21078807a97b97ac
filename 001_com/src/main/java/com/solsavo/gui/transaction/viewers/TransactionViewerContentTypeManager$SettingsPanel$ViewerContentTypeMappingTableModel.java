/*
 * Table model behind the viewer mapping settings table. Each row is a ViewerContentTypeMapping,
 * shown as three string columns: its location and the display names of its request and response
 * content types. newRow returns a default mapping for rows added to the table.
 */
package com.solsavo.gui.transaction.viewers;

import com.solsavo.gui.lib.table.AbstractRowsTableModel;

class TransactionViewerContentTypeManager$SettingsPanel$ViewerContentTypeMappingTableModel extends AbstractRowsTableModel<ViewerContentTypeMapping> {

    final TransactionViewerContentTypeManager$SettingsPanel settingsPanel;

    TransactionViewerContentTypeManager$SettingsPanel$ViewerContentTypeMappingTableModel(final TransactionViewerContentTypeManager$SettingsPanel settingsPanel) {
        super();
        this.settingsPanel = settingsPanel;
    }

    @Override
    public int getColumnCount() {
        return 3;
    }

    @Override
    public Object getValueAt(final int row, final int col) {
        // rows comes from AbstractRowsTableModel, and row must be a valid index into it.
        final ViewerContentTypeMapping map = this.rows.get(row);
        switch (col) {
            case 0: {
                return map.getLocation();
            }
            case 1: {
                // A mapping with no request config shows an empty cell instead of calling
                // getContentType on null; the response column below does the same.
                if (map.getRequestType() == null) {
                    return null;
                }
                return map.getRequestType().getContentType().getDisplayName();
            }
            case 2: {
                if (map.getResponseType() == null) {
                    return null;
                }
                return map.getResponseType().getContentType().getDisplayName();
            }
            // Columns outside 0 to 2 yield null, which matches the column count of 3.
            default: {
                return null;
            }
        }
    }

    /**
     * All three columns hold strings, so the table renders them as plain text.
     */
    @Override
    public Class<?> getColumnClass(final int col) {
        switch (col) {
            case 0: {
                return String.class;
            }
            case 1: {
                return String.class;
            }
            case 2: {
                return String.class;
            }
            default: {
                return null;
            }
        }
    }

    @Override
    public String getColumnName(final int col) {
        switch (col) {
            case 0: {
                return "Location";
            }
            case 1: {
                return "Request Type";
            }
            case 2: {
                return "Response Type";
            }
            default: {
                return null;
            }
        }
    }

    @Override
    public ViewerContentTypeMapping newRow() {
        return new ViewerContentTypeMapping();
    }
}
