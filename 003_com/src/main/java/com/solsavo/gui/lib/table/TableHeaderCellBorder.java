/*
 * Border that paints a sort up or down icon in a header cell, leaving it out when the label text
 * leaves too little room.
 */
package com.solsavo.gui.lib.table;

import com.solsavo.gui.utils.IconLoader;

import java.awt.Component;
import java.awt.Graphics;

import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.SortOrder;
import javax.swing.SwingConstants;
import javax.swing.border.AbstractBorder;

class TableHeaderCellBorder extends AbstractBorder {
	private final int alignment;
	private final SortOrder sortOrder;

	TableHeaderCellBorder(int alignment, SortOrder sortOrder) {
		this.alignment = alignment;
		this.sortOrder = sortOrder;
	}

	@Override
	public void paintBorder(Component c, Graphics g, int x, int y, int width,
			int height) {

		// UNSORTED and any other order yield no icon, so nothing is painted.
		ImageIcon icon = switch (sortOrder) {
		case ASCENDING -> IconLoader.loadAdaptiveIcon("sort-up", "table");
		case DESCENDING -> IconLoader.loadAdaptiveIcon("sort-down", "table");
		default -> null;
		};

		if (icon != null) {
			var availableWidth = width;
			var paintIcon = true;
			if (c instanceof JLabel) {
				var label = (JLabel) c;
				var fontMetrics = label.getFontMetrics(label.getFont());
				var textWidth = fontMetrics.stringWidth(label.getText());
				if (alignment != SwingConstants.CENTER) {
					// Needs at least the icon width plus 2 pixels beside the text. Example: a 100
					// pixel cell with 90 pixel text leaves 10, too little for a 16 pixel icon.
					var remainingSpace = availableWidth - textWidth;
					if (remainingSpace < icon.getIconWidth() + 2) {
						paintIcon = false;
					}
				} else {
					// Centred text leaves half the spare width on each side, so only that half is
					// tested.
					if ((availableWidth - textWidth) / 2 < icon.getIconWidth() + 2) {
						paintIcon = false;
					}
				}
			}
			if (paintIcon) {
				// Right-aligned labels get the icon at x position 0, all others at the cell's
				// right edge, vertically centred in both cases.
				icon.paintIcon(c, g,
						alignment == SwingConstants.RIGHT ? 0 : x + width - icon.getIconWidth(),
						y + (height / 2) - (icon.getIconHeight() / 2));
			}
		}
	}
}
