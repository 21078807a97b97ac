/*
 * Shows the rows taken from a qhDa parser as an editable two-column Name/Value Swing table. Column
 * 0 reads and writes each xRyu row through yFVT, and column 1 through obqg. Edits are written
 * straight into the row objects returned by getRowAt.
 */
package com.solsavo.gui.transaction.editors.urlencoded;

import com.solsavo.gui.lib.table.AbstractRowsTableModel;
import com.solsavo.lib.qhDa;
import com.solsavo.lib.xRyu;

public class EditableURLEncodedParserTableModel extends AbstractRowsTableModel<xRyu> {
	public EditableURLEncodedParserTableModel(qhDa parser) {
		// The row list comes from the parser's obqg(), and the superclass keeps it.
		super(parser.obqg());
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
		if (column == 0)
			return "Name";
		return "Value";
	}
	
	@Override
	public Object getValueAt(final int row, final int column) {
		final xRyu state = getRowAt(row);
		// Any column other than 0 falls through to the value, so column 1 maps to obqg().
		if (column == 0)
			return state.yFVT();
		return state.obqg();
	}
	
	@Override
	public boolean isCellEditable(final int row, final int column) {
		return true;
	}
	
	@Override
	public void setValueAt(final Object value, final int row, final int column) {
		final xRyu state = getRowAt(row);
		// A null row is skipped without writing anything, and a column index other than 0 or 1 is
		// also ignored.
		if (state != null) {
			if (column == 0)
				state.yFVT((String)value);
			else if (column == 1)
				state.obqg((String)value);
		}
	}
	
	@Override
	public xRyu newRow() {
		return new xRyu();
	}
}
