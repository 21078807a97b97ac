/*
 * Shows a Boolean cell as "Yes" or "No"; any other value, null included, leaves the cell text
 * empty.
 */
package com.solsavo.gui.session.tables;

import com.solsavo.gui.lib.table.CharlesDefaultTableCellRenderer;

import java.awt.Component;

import javax.swing.JTable;

public class YesNoTableCellRenderer extends CharlesDefaultTableCellRenderer {

	@Override
	public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus,
			int row, int column) {
		super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);

		// This runs after the superclass call, so the text set here replaces whatever the
		// superclass set.
		if (value instanceof Boolean) {
			setText((Boolean) value ? "Yes" : "No");
		} else {
			setText(null);
		}
		return this;
	}

}
