package com.solsavo.gui.settings;

import javax.swing.table.AbstractTableModel;

/**
 * Two columns: an editable Boolean in column 0 and the protocol title in column 1. Rows follow
 * protocolSchemes indexes and read panel.configs, which must be filled before the table is shown.
 */
class ExternalProxySettingsPanel$ProxyTypesTableModel extends AbstractTableModel {

    final ExternalProxySettingsPanel panel;

    ExternalProxySettingsPanel$ProxyTypesTableModel(ExternalProxySettingsPanel panel) {
        this.panel = panel;
    }

    public int getColumnCount() {
        return 2;
    }

    public int getRowCount() {
        return ExternalProxySettingsPanel.protocolSchemes.length;
    }

    public Object getValueAt(int row, int column) {
        switch (column) {
            case 0:
                if (panel.configs[row].isActive()) {
                    return Boolean.TRUE;
                } else {
                    return Boolean.FALSE;
                }
            case 1:
                return ExternalProxySettingsPanel.protocolTitles[row];
            default:
                return null;
        }
    }

    @Override
    public void setValueAt(Object value, int row, int column) {
        if (column == 0) {
            // Column 0 reports Boolean.class, so the editor passes a Boolean here. Other columns
            // are not editable and are ignored.
            panel.configs[row].setActive(((Boolean) value).booleanValue());
        }
    }

    public Class<?> getColumnClass(int column) {
        switch (column) {
            case 0:
                return Boolean.class;
            case 1:
                return String.class;
            default:
                return null;
        }
    }

    public boolean isCellEditable(int row, int column) {
        if (column == 0) {
            return true;
        } else {
            return false;
        }
    }
}
