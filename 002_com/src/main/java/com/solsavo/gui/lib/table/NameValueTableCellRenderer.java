/*
 * Renders name-value rows by restyling itself on every call: fonts are derived lazily from its own
 * font or the configured Table font, colours switch between light and dark variants, and selected
 * rows use white text.
 */
package com.solsavo.gui.lib.table;

import com.solsavo.gui.utils.FontUtils;
import com.solsavo.gui.utils.LookUtils;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;

import javax.swing.JTable;
import javax.swing.border.Border;
import javax.swing.border.EmptyBorder;

/**
 * This table cell renderer displays the contents of a two column table (name-value). The first column displays with an
 * emphasised font and is right aligned. The second column displays with a normal font and left aligned.
 */
public class NameValueTableCellRenderer extends CharlesDefaultTableCellRenderer {
    /**
     * Both fonts are built together by initFonts on first use.
     */
    private Font normalFont;
    private Font emphasisedFont;

    /**
     * Light-mode defaults; the Dark fields replace them when LookUtils reports dark mode.
     */
    private Color normalColor = Color.BLACK;
    private Color normalColorDark = Color.WHITE;
    private Color emphasisedColor = Color.DARK_GRAY;
    private Color emphasisedColorDark = Color.LIGHT_GRAY;
    private Color selectedColor = Color.WHITE;

    /**
     * The borders mirror each other: the right-aligned name column gets 2 pixels on its right, the
     * left-aligned value column 2 on its left.
     */
    protected Border normalBorder = new EmptyBorder(0, 2, 0, 1);
    protected Border emphasisedBorder = new EmptyBorder(0, 1, 0, 2);

    private void initFonts() {
        // The copies keep family and size; the plain font keeps the base style while the
        // emphasised one is forced to bold.
        var baseFont = this.getFont() != null ? this.getFont() : FontUtils.getConfiguredFont("Table");
        this.normalFont = new Font(baseFont.getFamily(), baseFont.getStyle(), baseFont.getSize());
        this.emphasisedFont = new Font(baseFont.getFamily(), Font.BOLD, baseFont.getSize());
    }

    protected Font normalFont() {
        // Once created the fonts are never rebuilt, so later font changes on the renderer are not
        // picked up.
        if (this.normalFont == null) {
            this.initFonts();
        }
        return this.normalFont;
    }

    protected Font emphasisedFont() {
        if (this.emphasisedFont == null) {
            this.initFonts();
        }
        return this.emphasisedFont;
    }

    public Color getEmphasisedColor() {
        // Checked on every call, so a change of appearance applies to cells painted afterwards.
        if (LookUtils.isDarkMode(this)) {
            return this.emphasisedColorDark;
        }
        return this.emphasisedColor;
    }

    public Color getNormalColor() {
        if (LookUtils.isDarkMode(this)) {
            return this.normalColorDark;
        }
        return this.normalColor;
    }

    public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
        // The superclass prepares this component for the value and states; its return value is
        // ignored because this method returns itself.
        super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);

        // Only view column 0 is styled as the name; every other column is styled as a value.
        if (column == 0) {
            this.setFont(this.emphasisedFont());
            // White text is used for a selected row only when the renderer is opaque or the table
            // has focus; otherwise the emphasised colour stays.
            this.setForeground(isSelected && (this.isOpaque() || table.isFocusOwner()) ? this.selectedColor : this.getEmphasisedColor());
            this.setHorizontalAlignment(RIGHT);
            this.setBorder(this.emphasisedBorder);
        } else {
            this.setFont(this.normalFont());
            this.setForeground(isSelected && (this.isOpaque() || table.isFocusOwner()) ? this.selectedColor : this.getNormalColor());
            this.setHorizontalAlignment(LEFT);
            this.setBorder(this.normalBorder);
        }

        return this;
    }
}
