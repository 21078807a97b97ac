/*
 * Renders Date cells as right-aligned text from a ScOr formatter and uses the formatter's other
 * method, OPvq, for the tooltip of the same Date; any other value leaves the cell blank with no
 * tooltip.
 */
package com.solsavo.gui.session.tables;

import com.solsavo.gui.lib.table.CharlesDefaultTableCellRenderer;
import com.solsavo.gui.utils.YSpb;

import java.awt.Component;
import java.awt.event.MouseEvent;
import java.util.Date;

import javax.swing.JTable;

public class DateTimeTableCellRenderer extends CharlesDefaultTableCellRenderer {
	private final com.solsavo.lib.MvgE formatter = new com.solsavo.lib.ScOr();

	private Date currentValue;

	public DateTimeTableCellRenderer() {
		super(RIGHT);
	}

	@Override
	public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
		// The superclass call runs first so its selection and focus styling is in place before the
		// text is replaced.
		super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
		if (value instanceof Date) {
			setText(formatter.VJmN((Date)value));
			YSpb.VJmN(this);
			// Kept for getToolTipText, which gets no cell value. A non-Date cell clears the text
			// and this field.
			currentValue = (Date)value;
		} else {
			setText(null);
			currentValue = null;
		}
		return this;
	}

	@Override
	public String getToolTipText(MouseEvent e) {
		// Formats the Date from the last painted cell, so the tooltip only matches the cell under
		// the mouse if that cell was painted last.
		return currentValue == null ? null : formatter.OPvq(currentValue);
	}

}
