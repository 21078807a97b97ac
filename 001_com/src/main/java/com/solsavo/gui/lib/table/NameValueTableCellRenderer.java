/*
 * Renders name/value tables. Column 0 shows the name in bold, right-aligned and in the emphasised
 * colour; every other column shows the value left-aligned in the normal style. The fonts are
 * derived lazily from the renderer's font, or from the configured "Table" font when it has none.
 * The colours switch between light and dark variants according to the current appearance.
 */
package com.solsavo.gui.lib.table;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;

import javax.swing.JTable;
import javax.swing.border.Border;
import javax.swing.border.EmptyBorder;

import com.solsavo.gui.utils.MonospacedFonts;
import com.solsavo.gui.utils.ThemeUtils;

public class NameValueTableCellRenderer extends CharlesDefaultTableCellRenderer {

	private Font normalFont, emphasisedFont;
	private Color normalColor = Color.BLACK;
	private Color normalColorDark = Color.WHITE;
	private Color emphasisedColor = Color.DARK_GRAY;
	private Color emphasisedColorDark = Color.LIGHT_GRAY;
	private Color selectedColor = Color.WHITE;

	protected Border normalBorder = new EmptyBorder(0, 2, 0, 1);
	protected Border emphasisedBorder = new EmptyBorder(0, 1, 0, 2);

	public NameValueTableCellRenderer(){
		super();
	}
	private void loadFonts() {
		// Both fonts come from one base font, so names and values share family and size and differ
		// only in that the name font is bold.
		Font font = getFont() != null ? getFont() : MonospacedFonts.loadConfiguredFont("Table");
		this.normalFont = new Font(font.getFamily(), font.getStyle(), font.getSize());
		this.emphasisedFont = new Font(font.getFamily(), Font.BOLD, font.getSize());
	}

	protected Font normalFont() {
		// The fonts are built on first use and then kept, so they reflect whatever base font was
		// in effect at that moment.
		if (this.normalFont == null) {
			this.loadFonts();
		}
		return this.normalFont;
	}

	protected Font emphasisedFont() {
		if (this.emphasisedFont == null) {
			this.loadFonts();
		}
		return this.emphasisedFont;
	}

	public Color getEmphasisedColor() {
		if (ThemeUtils.isDarkAppearance(this)) {
			return emphasisedColorDark;
		}
		return emphasisedColor;
	}

	public Color getNormalColor() {
		if (ThemeUtils.isDarkAppearance(this)) {
			return normalColorDark;
		}
		return normalColor;
	}

	@Override
	public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus,
			int row, int col) {

		// The superclass sets the text and its own defaults first; the font, colour, alignment and
		// border set below override them.
		super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, col);

		if (col == 0) {
			// name
			this.setFont(this.emphasisedFont());
			// Selected text uses the selected colour only when the cell paints its own background
			// or the table has focus; otherwise the emphasised colour is kept.
			this.setForeground(isSelected && (this.isOpaque() || table.isFocusOwner()) ? selectedColor : getEmphasisedColor());
			this.setHorizontalAlignment(RIGHT);
			// The two borders mirror each other: names get 1 on the left and 2 on the right, and
			// values get 2 on the left and 1 on the right.
			this.setBorder(emphasisedBorder);
		} else {
			// value
			this.setFont(this.normalFont());
			this.setForeground(isSelected && (this.isOpaque() || table.isFocusOwner()) ? selectedColor : getNormalColor());
			this.setHorizontalAlignment(LEFT);
			this.setBorder(normalBorder);
		}

		// Returns itself, so the same instance is reconfigured for every cell it paints.
		return this;
	}
}
