/*
 * Right-aligned renderer that shows LongKey values as compact byte sizes using the configured
 * formatter, then applies the monospaced font fix to the result. Any other value is rendered
 * unchanged by the superclass.
 */
package com.solsavo.gui.lib.table;

import java.awt.Component;

import javax.swing.JTable;

import com.solsavo.gui.lib.LongKey;
import com.solsavo.gui.utils.MonospacedFonts;
import com.solsavo.lib.ConfiguredFormatter;
import com.solsavo.lib.AbstractFormatter;

public class SizeTableCellRenderer extends CharlesDefaultTableCellRenderer {

	private final AbstractFormatter formatter = new ConfiguredFormatter();

	public SizeTableCellRenderer() {
		super(CharlesDefaultTableCellRenderer.RIGHT);
	}

	@Override
	public Component getTableCellRendererComponent(
			JTable table, Object value, boolean isSelected, boolean hasFocus,
			int row, int column) {
		// Records whether the value was converted, because value is replaced by the formatted text
		// and the font fix applies only in that case.
		boolean formatted = false;
		if (value instanceof LongKey) {
			value = formatter.formatBytesCompact(((LongKey) value).getValue());
			formatted = true;
		}
		Component component = super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
		if (formatted) {
			MonospacedFonts.fixSystemFont(component);
		}
		return component;
	}

}
