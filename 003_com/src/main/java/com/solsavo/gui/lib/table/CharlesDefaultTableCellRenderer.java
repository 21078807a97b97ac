/*
 * Table cell renderer that fills the background only for selected cells, shows numeric values in a
 * monospace system font, and offers the full text as a tooltip when it does not fit its cell. Each
 * render call records the table, row and column it was asked to paint. The tooltip check later
 * reuses those to measure the cell, so it relies on a render having happened first.
 */
package com.solsavo.gui.lib.table;

import com.solsavo.gui.utils.MonospaceFonts;

import java.awt.Component;
import java.awt.Rectangle;

import javax.swing.JComponent;
import javax.swing.JTable;
import javax.swing.SwingUtilities;
import javax.swing.table.DefaultTableCellRenderer;

public class CharlesDefaultTableCellRenderer extends DefaultTableCellRenderer {

	public static final CharlesDefaultTableCellRenderer LEFT_RENDERER = new CharlesDefaultTableCellRenderer(
			LEFT);
	public static final CharlesDefaultTableCellRenderer RIGHT_RENDERER;

	static {
		new CharlesDefaultTableCellRenderer(CENTER);
		RIGHT_RENDERER = new CharlesDefaultTableCellRenderer(RIGHT);
	}

	/**
	 * Set by each render call and read by getToolTipText; null until the first render.
	 */
	private transient JTable table;

	private int lastRow = 0;
	private int lastColumn = 0;

	public CharlesDefaultTableCellRenderer() {
	}

	protected CharlesDefaultTableCellRenderer(int align) {
		setHorizontalAlignment(align);
	}

	@Override
	public Component getTableCellRendererComponent(JTable table, Object value,
			boolean isSelected, boolean hasFocus, int row, int column) {
		this.table = table;
		lastRow = row;
		lastColumn = column;
		var renderer = super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row,
				column);
		((JComponent) renderer).setForeground(
				isSelected ? table.getSelectionForeground() : table.getForeground());
		((JComponent) renderer).setOpaque(isSelected);

		if (value instanceof Number) {
			MonospaceFonts.fixSystemFont(renderer);
		}
		return renderer;
	}

	@Override
	public String getToolTipText() {
		// A tooltip set explicitly on the renderer takes precedence over the truncation check.
		var text = super.getToolTipText();
		if (text != null) {
			return text;
		}

		var isTextTruncated = false;
		var cellText = getText();
		var label = this;
		// Null or empty cell text never produces a tooltip.
		if ((cellText != null) && !cellText.isEmpty()) {
			var bounds = table.getCellRect(lastRow, lastColumn, false);
			var width = bounds.width;
			var height = bounds.height;
			var available = width;
			var font = label.getFont();
			if (font != null) {
				var fm = label.getFontMetrics(font);
				var insets = label.getInsets(null);
				var text2 = label.getText();
				// layoutCompoundLabel returns the text as it would be drawn inside the cell minus
				// its insets, clipped when too wide, so any difference from the full text means it
				// was truncated.
				var truncated = SwingUtilities.layoutCompoundLabel(label, fm, text2,
						label.isEnabled() ? label.getIcon() : label.getDisabledIcon(),
						label.getVerticalAlignment(), label.getHorizontalAlignment(),
						label.getVerticalTextPosition(), label.getHorizontalTextPosition(),
						new Rectangle(insets.left, insets.top, available - (insets.left + insets.right),
								height - (insets.top + insets.bottom)),
						new Rectangle(), new Rectangle(), label.getIconTextGap());
				isTextTruncated = !text2.equals(truncated);
			}
		}

		// Returns the full text only for truncated cells, so cells that fit show no tooltip.
		return (isTextTruncated) ? getText() : null;
	}
}
