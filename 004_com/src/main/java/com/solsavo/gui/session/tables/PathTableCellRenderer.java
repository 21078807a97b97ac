/*
 * Renders path strings, passing unselected non-empty text through DvsS.VJmN with the table, the
 * configured query-parameter highlight style and the highlight flag that a wrapper sets through
 * HLAk. The raw string is kept for the tooltip, and selected cells show it as given.
 */
package com.solsavo.gui.session.tables;

import com.solsavo.CharlesContext;
import com.solsavo.config.UserInterfaceConfiguration$QueryParamHighlightStyle;
import com.solsavo.gui.lib.table.CharlesDefaultTableCellRenderer;
import com.solsavo.gui.utils.DvsS;
import com.solsavo.gui.utils.fYsX;

import java.awt.Component;

import javax.swing.JTable;

public class PathTableCellRenderer extends CharlesDefaultTableCellRenderer implements com.solsavo.gui.lib.table.HLAk {
	private String plainText;
	private boolean highlighted;

	@Override
	public void setHighlighted(boolean value) {
		highlighted = value;
	}

	@Override
	public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
		// Captured before the superclass call so the tooltip and formatting use this cell's value;
		// a non-String value gives null and skips both.
		plainText = value instanceof String ? (String)value : null;
		super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
		if (!isSelected && plainText != null && !plainText.isEmpty()) {
			// The style is read from the configuration on every paint, so a settings change shows
			// at the next repaint.
			final UserInterfaceConfiguration$QueryParamHighlightStyle hs = CharlesContext.getInstance().getConfiguration().PIQB().eovt();
			setText(DvsS.VJmN(plainText, fYsX.VJmN(table), hs, highlighted));
		}
		return this;
	}

	@Override
	public String getToolTipText() {
		return plainText == null || plainText.isEmpty() ? null : plainText;
	}

}
