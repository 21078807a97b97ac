/*
 * Renders name/value rows: view column 0 is bold and right-aligned, and every other column uses
 * the plain font, left-aligned. Both fonts are built lazily from the renderer's font, or from
 * YSpb.VJmN("Table") when it has none. Colours switch to the *Dark fields when fYsX.VJmN(this)
 * returns true.
 */
package com.solsavo.gui.lib.table;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;

import javax.swing.JTable;
import javax.swing.border.Border;
import javax.swing.border.EmptyBorder;

public class NameValueTableCellRenderer extends CharlesDefaultTableCellRenderer {

    private Font normalFont;
    private Font emphasisedFont;

    private Color normalColor = Color.BLACK;
    private Color normalColorDark = Color.WHITE;
    private Color emphasisedColor = Color.DARK_GRAY;
    private Color emphasisedColorDark = Color.LIGHT_GRAY;
    private Color selectedColor = Color.WHITE;

    /**
     * Left padding 2, right 1; the emphasised border mirrors this (left 1, right 2), so name and
     * value sit apart at the column boundary.
     */
    protected Border normalBorder = new EmptyBorder(0, 2, 0, 1);
    protected Border emphasisedBorder = new EmptyBorder(0, 1, 0, 2);

    /**
     * Builds both fonts together, so whichever getter runs first creates both; they are not
     * rebuilt if the renderer's font changes later.
     */
    private void createFonts() {
        Font font = getFont() != null ? getFont() : com.solsavo.gui.utils.YSpb.VJmN("Table");
        normalFont = new Font(font.getFamily(), font.getStyle(), font.getSize());
        emphasisedFont = new Font(font.getFamily(), Font.BOLD, font.getSize());
    }

    protected Font normalFont() {
        if (normalFont == null) {
            createFonts();
        }
        return normalFont;
    }

    protected Font emphasisedFont() {
        if (emphasisedFont == null) {
            createFonts();
        }
        return emphasisedFont;
    }

    public Color getEmphasisedColor() {
        return com.solsavo.gui.utils.fYsX.VJmN(this) ? emphasisedColorDark : emphasisedColor;
    }

    public Color getNormalColor() {
        return com.solsavo.gui.utils.fYsX.VJmN(this) ? normalColorDark : normalColor;
    }

    @Override
    public Component getTableCellRendererComponent(JTable jTable, Object value, boolean selected, boolean focused, int row, int column) {
        // The superclass sets text and background first; font, colour, alignment and border are
        // then overridden.
        super.getTableCellRendererComponent(jTable, value, selected, focused, row, column);
        // Uses the view column index, so emphasis follows whichever column is displayed first.
        if (column == 0) {
            setFont(emphasisedFont());
            // The selected colour applies only when the renderer is opaque or the table has focus;
            // otherwise the usual emphasis colour is kept.
            setForeground(selected && (isOpaque() || jTable.isFocusOwner()) ? selectedColor : getEmphasisedColor());
            setHorizontalAlignment(RIGHT);
            setBorder(emphasisedBorder);
        } else {
            setFont(normalFont());
            setForeground(selected && (isOpaque() || jTable.isFocusOwner()) ? selectedColor : getNormalColor());
            setHorizontalAlignment(LEFT);
            setBorder(normalBorder);
        }
        return this;
    }
}
