/*
 * Renders Date cells right-aligned as a time string in a monospace system font, and shows the full
 * date and time as the tooltip. The last Date rendered is remembered so getToolTipText can format
 * it later. A non-Date value clears both the text and the remembered value.
 */
package com.solsavo.gui.session.tables;

import com.solsavo.gui.lib.table.CharlesDefaultTableCellRenderer;
import com.solsavo.gui.utils.MonospaceFonts;
import com.solsavo.lib.AbstractFormatter;
import com.solsavo.lib.ConfiguredFormatter;

import java.awt.Component;
import java.awt.event.MouseEvent;
import java.util.Date;

import javax.swing.JLabel;
import javax.swing.JTable;

@SuppressWarnings("serial")
public class DateTimeTableCellRenderer extends CharlesDefaultTableCellRenderer {
	private final AbstractFormatter formatter = new ConfiguredFormatter();
	private Date currentValue;
	
	public DateTimeTableCellRenderer() {
		super(JLabel.RIGHT);
	}

	@Override
	public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
		// The superclass applies its styling first, and its text is then replaced below.
		super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);

		if (value instanceof Date) {
			setText(formatter.formatTime((Date) value));

			MonospaceFonts.fixSystemFont(this);

			currentValue = (Date) value;
		} else {
			setText(null);
			// The renderer instance is reused across cells, so clearing this stops a non-Date cell
			// from showing the tooltip of an earlier Date.
			currentValue = null;
		}
		
		return this;
	}
	
	@Override
	public String getToolTipText(MouseEvent event) {
		if (this.currentValue != null) {
			return formatter.formatDateTime(this.currentValue);
		}
		return null;
	}
}
