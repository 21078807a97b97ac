/*
 * Table model for remote-control users with two string columns, username and password, both
 * editable; edits write straight into the row objects and mark the model dirty, and new rows start
 * as empty users.
 */
package com.solsavo.gui.settings;

import com.solsavo.config.RemoteControlUser;
import com.solsavo.gui.lib.table.AbstractRowsTableModel;

class RemoteControlSettingsPanel$RemoteControlTableModel extends AbstractRowsTableModel<RemoteControlUser> {
    final RemoteControlSettingsPanel outer;

    RemoteControlSettingsPanel$RemoteControlTableModel(RemoteControlSettingsPanel outer) {
        super();
        this.outer = outer;
    }

    @Override
    public int getColumnCount() {
        return 2;
    }

    @Override
    public Object getValueAt(int row, int column) {
        RemoteControlUser user;
        // A null entry in the row list shows as an empty row, because every column then returns
        // null.
        if ((user = this.rows.get(row)) == null) return null;
        switch (column) {
            case 0:
                return user.getUsername();
            case 1:
                return user.getPassword();
            default:
                return null;
        }
    }

    @Override
    public Class<?> getColumnClass(int column) {
        return String.class;
    }

    @Override
    public String getColumnName(int column) {
        return switch (column) {
            case 0 -> "Username";
            case 1 -> "Password";
            default -> null;
        };
    }

    @Override
    public boolean isCellEditable(int row, int column) {
        return switch (column) {
            case 0 -> true;
            case 1 -> true;
            default -> false;
        };
    }

    @Override
    public void setValueAt(Object value, int row, int column) {
        RemoteControlUser user;
        // Writes are ignored for a row index past the end of the list, for a null row, and for any
        // column other than 0 or 1.
        if (row < this.rows.size() && (user = this.rows.get(row)) != null) switch (column) {
            case 0:
                user.setUsername((String) value);
                // setDirty follows only a real change, so an ignored write leaves the dirty state
                // untouched.
                this.setDirty();
                return;
            case 1:
                user.setPassword((String) value);
                this.setDirty();
                return;
            default:
                return;
        }
    }

    @Override
    public RemoteControlUser newRow() {
        return new RemoteControlUser();
    }
}
