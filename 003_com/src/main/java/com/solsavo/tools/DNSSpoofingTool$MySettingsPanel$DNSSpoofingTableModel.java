package com.solsavo.tools;

import com.solsavo.Strings_;
import com.solsavo.gui.lib.table.AbstractRowsTableModel;
import com.solsavo.i18n.BundleUtils;

class DNSSpoofingTool$MySettingsPanel$DNSSpoofingTableModel extends AbstractRowsTableModel<DnsSpoof> {

    DNSSpoofingTool$MySettingsPanel$DNSSpoofingTableModel(DNSSpoofingTool$MySettingsPanel settingsPanel) {
        this.settingsPanel = settingsPanel;
    }

    private final DNSSpoofingTool$MySettingsPanel settingsPanel;

    @Override
    public int getColumnCount() {
        // Column 0 is the host name and column 1 the address; keep getValueAt, getColumnClass and
        // getColumnName in step.
        return 2;
    }

    @Override
    public Object getValueAt(int rowIndex, int columnIndex) {
        // rowIndex must lie within rows; any column other than 0 or 1 yields null.
        DnsSpoof row = rows.get(rowIndex);
        switch (columnIndex) {
            case 0:
                return row.getName();
            case 1:
                return row.getAddress();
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
    public DnsSpoof newRow() {
        // A new row starts as a default DnsSpoof.
        return new DnsSpoof();
    }

}
