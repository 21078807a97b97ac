/*
 * Right-aligned renderer that turns Duration values into text with the configured formatter and
 * shows them in a monospace font; any other value goes unchanged to the base renderer.
 */
package com.solsavo.gui.lib.table;

import com.solsavo.gui.utils.MonospaceFonts;
import com.solsavo.lib.AbstractFormatter;
import com.solsavo.lib.ConfiguredFormatter;

import java.awt.Component;
import java.time.Duration;

import javax.swing.JTable;

public class DurationTableCellRenderer extends CharlesDefaultTableCellRenderer {
	private final AbstractFormatter formatter = new ConfiguredFormatter();

	public DurationTableCellRenderer() {
		super(RIGHT);
	}

	@Override
	public Component getTableCellRendererComponent(JTable table, Object value,
			boolean isSelected, boolean hasFocus, int row, int column) {
		var fixFont = (value instanceof Duration);
		if (fixFont) {
			// Converted to milliseconds before formatting, so any part below a millisecond is
			// dropped.
			value = formatter.formatDuration(((Duration) value).toMillis());
		}
		var comp = super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row,
				column);
		if (fixFont) {
			MonospaceFonts.fixSystemFont(comp);
		}
		return comp;
	}
}
