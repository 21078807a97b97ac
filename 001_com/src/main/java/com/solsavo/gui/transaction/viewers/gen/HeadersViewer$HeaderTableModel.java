package com.solsavo.gui.transaction.viewers.gen;

import com.solsavo.gui.lib.table.SizedTableModel;
import com.xk72.proxy.Fields;
import com.xk72.proxy.http.HttpFields;
import com.xk72.proxy.http2.Http2Fields;

import javax.swing.table.AbstractTableModel;

/**
 * Two-column Name/Value model over a Fields object.
 */
class HeadersViewer$HeaderTableModel extends AbstractTableModel implements SizedTableModel {
    private final Fields fields;

    @Override
    public int getColumnCount() {
        return 2;
    }

    @Override
    public Class<?> getColumnClass(int columnIndex) {
        return String.class;
    }

    @Override
    public String getColumnName(int column) {
        return column == 0 ? "Name" : "Value";
    }

    @Override
    public int getRowCount() {
        // HTTP/1 headers get an extra first row for the request or status line
        if (fields instanceof HttpFields && !(fields instanceof Http2Fields)) {
            return fields.getFieldCount() + 1;
        } else {
            return fields.getFieldCount();
        }
    }

    @Override
    public Object getValueAt(int rowIndex, int columnIndex) {
        if (fields instanceof HttpFields && !(fields instanceof Http2Fields)) {
            // Row 0 shows the first line in the Value column and leaves the Name cell empty.
            if (rowIndex == 0) {
                if (columnIndex == 0) {
                    return null;
                }
                return ((HttpFields) fields).getFirstLine();
            }

            // Later rows shift down by one to skip the first-line row.
            rowIndex--;
        }
        if (columnIndex == 0) {
            return fields.getFieldName(rowIndex);
        } else {
            return fields.getFieldValue(rowIndex);
        }
    }

    @Override
    public Object referenceValue(int column) {
        // There is no reference value, and measureColumnValues returns true.
        return null;
    }

    @Override
    public boolean measureColumnValues(int column) {
        return true;
    }

    @Override
    public float growWeight(int column) {
        // When widths grow, Value is weighted ten times Name; any other column gets no share.
        switch (column) {
            case 0:
                return 0.1f;
            case 1:
                return 1.0f;
            default:
                return 0.0f;
        }
    }

    HeadersViewer$HeaderTableModel(Fields fields) {
        this.fields = fields;
    }
}
