/*
 * Renders tree cells as plain text with no icon. Each call lets the default renderer fill in text
 * and colors, and then apply overrides the foreground, font, icon and border. Expanded branch
 * nodes are drawn bold and all other rows in the normal font, both derived from one base font.
 */
package com.solsavo.gui.lib.tree;

import com.solsavo.gui.utils.AppearanceManager;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;

import javax.swing.JTree;
import javax.swing.border.Border;
import javax.swing.border.EmptyBorder;
import javax.swing.tree.DefaultTreeCellRenderer;

public class CharlesBasicTreeCellRenderer extends DefaultTreeCellRenderer {

    private Font normalFont, emphasisedFont;
    protected Border border = new EmptyBorder(0, 1, 0, 0);

    /**
     * Both fonts are built together from the renderer's current font, falling back to plain
     * 10-point Dialog when none is set; the result is cached and not rebuilt if the font later
     * changes.
     */
    private void deriveFonts() {
        Font font = getFont();
        if (font == null) {
            font = new Font("Dialog", Font.PLAIN, 10);
        }

        normalFont = new Font(font.getFamily(), font.getStyle(), font.getSize());
        emphasisedFont = new Font(font.getFamily(), Font.BOLD, font.getSize());
    }

    protected Font normalFont() {
        if (normalFont == null) {
            deriveFonts();
        }
        return normalFont;
    }

    protected Font emphasisedFont() {
        if (emphasisedFont == null) {
            deriveFonts();
        }
        return emphasisedFont;
    }

    @Override
    public Component getTreeCellRendererComponent(JTree tree, Object value, boolean selected, boolean expanded, boolean leaf, int row, boolean focused) {
        super.getTreeCellRendererComponent(tree, value, selected, expanded, leaf, row, focused);
        apply(expanded, leaf, selected);
        return this;
    }

    protected void apply(boolean expanded, boolean leaf, boolean selected) {
        // Selected rows keep the selection foreground chosen by the default renderer.
        if (!selected) {
            if (AppearanceManager.isComponentDark(this)) {
                setForeground(Color.lightGray);
            } else {
                setForeground(Color.darkGray);
            }
        }
        if (!leaf && expanded) {
            setFont(emphasisedFont());
        } else {
            setFont(normalFont());
        }
        setIcon(null);
        setBorder(border);
    }
}
