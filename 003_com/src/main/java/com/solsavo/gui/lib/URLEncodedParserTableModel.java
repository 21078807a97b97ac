/*
 * Shows each name and value pair of a UrlEncodedParser as a row in a two-column table of strings.
 * It reads the parser on every call instead of copying the pairs.
 */
package com.solsavo.gui.lib;

import com.solsavo.gui.lib.table.SizedTableModel;
import com.solsavo.lib.UrlEncodedParser;

import javax.swing.table.AbstractTableModel;

public class URLEncodedParserTableModel extends AbstractTableModel implements SizedTableModel {

    private final UrlEncodedParser parser;

    public URLEncodedParserTableModel(UrlEncodedParser parser) {
        this.parser = parser;
    }

    public int getColumnCount() {
        return 2;
    }

    @Override
    public Class<?> getColumnClass(int i) {
        return String.class;
    }

    @Override
    public String getColumnName(int i) {
        // Any column other than 0 is labelled Value, matching getValueAt.
        if (i == 0) return "Name";
        else return "Value";
    }

    public int getRowCount() {
        return parser.pairCount();
    }

    public Object getValueAt(int row, int col) {
        // The row indexes the parser's pairs directly, from 0 to pairCount minus one.
        if (col == 0) {
            return parser.getPairAt(row).getName();
        } else {
            return parser.getPairAt(row).getValue();
        }
    }

    @Override
    public boolean measureColumnValues(int col) {
        return true;
    }

    @Override
    public Object referenceValue(int col) {
        return null;
    }

    @Override
    public float growWeight(int col) {
        // The name column gets weight 0.1 and the value column 1.0; any other index gets 0.
        switch (col) {
            case 0:
                return 0.1f;
            case 1:
                return 1.0f;
        }
        return 0;
    }
}
