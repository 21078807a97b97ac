/*
 * Backs a two-column editable Swing table with the parameters of a UrlEncodedParser, showing each
 * parameter's name in column 0 and its value in column 1. Cell edits call setName or setValue on
 * the row's UrlParameter, and newRow supplies a blank UrlParameter for added rows.
 */
package com.solsavo.gui.transaction.editors.urlencoded;

import com.solsavo.gui.lib.table.AbstractRowsTableModel;
import com.solsavo.lib.UrlEncodedParser;
import com.solsavo.lib.UrlParameter;

/**
 * TableModel for editing WWW form-urlencoded POSTs.
 */
public class EditableURLEncodedParserTableModel extends AbstractRowsTableModel<UrlParameter> {

    public EditableURLEncodedParserTableModel(UrlEncodedParser parser) {
        super(parser.getParameters());
    }

    @Override
    public int getColumnCount() {
        return 2;
    }

    @Override
    public Class<?> getColumnClass(int colIndex) {
        return String.class;
    }

    @Override
    public String getColumnName(int colIndex) {
        // Any index other than 0 is labelled Value.
        return colIndex == 0 ? "Name" : "Value";
    }

    @Override
    public Object getValueAt(int rowIndex, int colIndex) {
        UrlParameter p = getRowAt(rowIndex);
        return colIndex == 0 ? p.getName() : p.getValue();
    }

    @Override
    public boolean isCellEditable(int rowIndex, int colIndex) {
        return true;
    }

    @Override
    public void setValueAt(Object value, int rowIndex, int colIndex) {
        UrlParameter p = getRowAt(rowIndex);
        // When getRowAt yields no parameter, the edit is dropped.
        if (p == null)
            return;
        // Column 0 sets the name and column 1 the value, and any other index is ignored. The cast
        // to String matches what getColumnClass reports.
        if (colIndex == 0)
            p.setName((String)value);
        else if (colIndex == 1)
            p.setValue((String)value);
    }

    @Override
    public UrlParameter newRow() {
        return new UrlParameter();
    }
}
