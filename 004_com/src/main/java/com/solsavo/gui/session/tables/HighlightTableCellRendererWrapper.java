/*
 * Wraps another renderer so an unselected row whose Kywp carries a "HighlightManager.Color"
 * attribute is painted in that color. A wrapped renderer implementing HLAk is told before
 * rendering whether the row is highlighted. The foreground changes to black or white when its
 * WgsK.OPvq value is on the same side of 128 as the background's.
 */
package com.solsavo.gui.session.tables;

import com.solsavo.gui.lib.table.CharlesDefaultTableCellRenderer;
import com.solsavo.model.Kywp;

import java.awt.Color;
import java.awt.Component;

import javax.swing.JComponent;
import javax.swing.JTable;
import javax.swing.table.TableCellRenderer;

public class HighlightTableCellRendererWrapper extends CharlesDefaultTableCellRenderer {
	private final TableCellRenderer wrapped;

	public HighlightTableCellRendererWrapper(TableCellRenderer wrapped) {
		this.wrapped = wrapped;
	}

	@Override
	public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
		Color highlightColor = null;
		if (!isSelected && row != -1) {
			try {
				// Column -1 asks the table for the row object itself; an IndexOutOfBoundsException
				// leaves the row unhighlighted.
				final Object userValue = table.getValueAt(row, -1);
				if (userValue instanceof Kywp) {
					highlightColor = (Color)((Kywp)userValue).yUjn("HighlightManager.Color");
				}
			} catch (IndexOutOfBoundsException e) {
				// Do nothing
			}
		}
		if (wrapped instanceof com.solsavo.gui.lib.table.HLAk) {
			((com.solsavo.gui.lib.table.HLAk)wrapped).setHighlighted(highlightColor != null);
		}
		final Component c = wrapped.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
		if (highlightColor != null) {
			c.setBackground(highlightColor);
			// Example: a background of 200 with a foreground of 220 turns black text on; a
			// background of 50 with a foreground of 30 turns white text on.
			if (com.solsavo.gui.utils.WgsK.OPvq(highlightColor) > 128) {
				if (com.solsavo.gui.utils.WgsK.OPvq(c.getForeground()) > 128) {
					c.setForeground(Color.black);
				}
			} else {
				if (com.solsavo.gui.utils.WgsK.OPvq(c.getForeground()) < 128) {
					c.setForeground(Color.white);
				}
			}
			((JComponent)c).setOpaque(true);
		}
		return c;
	}
}
