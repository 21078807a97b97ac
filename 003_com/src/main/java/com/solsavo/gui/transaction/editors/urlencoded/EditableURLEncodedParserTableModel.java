/*
 * Shows a parser's key/value pairs as two string columns, Name and Value, and lets every cell be
 * edited. The rows are the list returned by getPairs, handed to AbstractRowsTableModel.
 */
package com.solsavo.gui.transaction.editors.urlencoded;

import com.solsavo.gui.lib.table.AbstractRowsTableModel;
import com.solsavo.lib.KeyValue;
import com.solsavo.lib.UrlEncodedParser;

public class EditableURLEncodedParserTableModel extends AbstractRowsTableModel<KeyValue> {

    public EditableURLEncodedParserTableModel(final UrlEncodedParser parser) {
        super(parser.getPairs());
    }

    @Override
    public int getColumnCount() {
        return 2;
    }

    @Override
    public Class<?> getColumnClass(final int columnIndex) {
        return String.class;
    }

    @Override
    public String getColumnName(final int column) {
        // Any column other than 0 is named "Value".
        switch (column) {
            case 0: {
                return "Name";
            }
            default: {
                return "Value";
            }
        }
    }

    @Override
    public Object getValueAt(final int rowIndex, final int columnIndex) {
        final KeyValue keyValue = getRowAt(rowIndex);
        // Column 0 shows the key; every other column shows the text.
        switch (columnIndex) {
            case 0: {
                return keyValue.getKey();
            }
            default: {
                return keyValue.getText();
            }
        }
    }

    @Override
    public boolean isCellEditable(final int row, final int col) {
        return true;
    }

    @Override
    public void setValueAt(final Object value, final int row, final int col) {
        // A null row is ignored, and so is any column other than 0 and 1. The value is cast to
        // String, so a non-String value throws ClassCastException.
        final KeyValue keyValue = getRowAt(row);
        if (keyValue != null) {
            if (col == 0) {
                keyValue.setKey((String)value);
            }
            else if (col == 1) {
                keyValue.setText((String)value);
            }
        }
    }

    @Override
    public KeyValue newRow() {
        return new KeyValue();
    }

}
