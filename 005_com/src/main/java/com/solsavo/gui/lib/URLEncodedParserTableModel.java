/*
 * Presents the parser's entries as a two-column table, one row per entry with its name and value,
 * and supplies sizing hints for the columns.
 */
package com.solsavo.gui.lib;

import com.solsavo.lib.URLEncodedParser;

import javax.swing.table.AbstractTableModel;

public class URLEncodedParserTableModel extends AbstractTableModel implements com.solsavo.gui.lib.table.SizedTableModel {

	private final URLEncodedParser parser;

	public URLEncodedParserTableModel(URLEncodedParser parser) {
		this.parser = parser;
	}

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
		return parser.getCount();
	}

	@Override
	public Object getValueAt(int rowIndex, int columnIndex) {
		// Column 0 gives the name; any other index gives the value.
		return columnIndex == 0 ? parser.get(rowIndex).getName() : parser.get(rowIndex).getValue();
	}

	@Override
	public boolean measureColumnValues(int column) {
		return true;
	}

	@Override
	public Object referenceValue(int column) {
		return null;
	}

	@Override
	public float growWeight(final int column) {
		// Spare width goes mostly to Value: with weights 0.1 and 1, Name takes about one part in
		// eleven.
		switch (column) {
			case 0:
				return 0.1f;
			case 1:
				return 1f;
			default:
				return 0f;
		}
	}

}
