/*
 * Table model that lists DNS spoof entries in two string columns, host name and then address, with
 * headers taken from the resource bundle. Rows come from the inherited rows list, and newRow
 * supplies a blank entry when the table adds one.
 */
package com.solsavo.tools;

import com.solsavo.Strings_;
import com.solsavo.gui.lib.table.AbstractRowsTableModel;
import com.solsavo.i18n.BundleUtils;

class DNSSpoofingTool$MySettingsPanel$DNSSpoofingTableModel extends AbstractRowsTableModel<DnsSpoofEntry> {
    final DNSSpoofingTool$MySettingsPanel owner;

    DNSSpoofingTool$MySettingsPanel$DNSSpoofingTableModel(DNSSpoofingTool$MySettingsPanel settingsPanel) {
        this.owner = settingsPanel;
    }

    @Override
    public int getColumnCount() {
        return 2;
    }

    @Override
    public Object getValueAt(int rowIndex, int columnIndex) {
        // Any column index other than 0 or 1 yields null rather than an exception.
        DnsSpoofEntry spoof = rows.get(rowIndex);
        switch (columnIndex) {
            case 0:
                return spoof.getName();
            case 1:
                return spoof.getAddress();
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
    public String getColumnName(int column) {
        switch (column) {
            case 0:
                return BundleUtils.getString(Strings_.LABEL_HOSTNAME);
            case 1:
                return BundleUtils.getString(Strings_.LABEL_ADDRESS);
            default:
                return null;
        }
    }

    @Override
    public DnsSpoofEntry newRow() {
        // New rows start with no name or address set by this model.
        return new DnsSpoofEntry();
    }
}
