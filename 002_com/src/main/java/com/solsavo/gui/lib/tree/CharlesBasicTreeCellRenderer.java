/*
 * Draws each tree cell as text with no icon. After the default renderer has set up the cell,
 * apply() colours unselected text by whether the component is dark, bolds expanded branches and
 * sets a one-pixel left border. The plain and bold fonts are built on first use from the
 * component's font and then kept.
 */
package com.solsavo.gui.lib.tree;

import com.solsavo.gui.utils.LookUtils;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;

import javax.swing.JTree;
import javax.swing.border.Border;
import javax.swing.border.EmptyBorder;
import javax.swing.tree.DefaultTreeCellRenderer;

public class CharlesBasicTreeCellRenderer extends DefaultTreeCellRenderer {
    private Font normalFont;
    private Font emphasisedFont;
    protected Border border = new EmptyBorder(0, 1, 0, 0);

    /**
     * Both fonts share the base font's family and size, so only the style tells them apart; a null
     * base falls back to a plain 10-point Dialog font.
     */
    private void initFonts() {
        Font baseFont = getFont();
        if (baseFont == null) {
            baseFont = new Font("Dialog", Font.PLAIN, 10);
        }
        normalFont = new Font(baseFont.getFamily(), baseFont.getStyle(),
                baseFont.getSize());
        emphasisedFont = new Font(baseFont.getFamily(), Font.BOLD,
                baseFont.getSize());
    }

    protected Font normalFont() {
        if (normalFont == null) {
            initFonts();
        }
        return normalFont;
    }

    protected Font emphasisedFont() {
        if (emphasisedFont == null) {
            initFonts();
        }
        return emphasisedFont;
    }

    @Override
	public Component getTreeCellRendererComponent(JTree tree, Object value,
            boolean sel, boolean expanded, boolean leaf, int row,
            boolean hasFocus) {
        super.getTreeCellRendererComponent(tree, value, sel, expanded, leaf,
                row, hasFocus);
        // Runs after the superclass call so that its font, colour, icon and border replace the
        // defaults just set.
        apply(expanded, leaf, sel);
        return this;
    }

    protected void apply(boolean expanded, boolean leaf, boolean sel) {
        // Selected cells keep the foreground the superclass chose for selection.
        if (!sel) {
            if (LookUtils.isDark(this)) {
                setForeground(Color.lightGray);
            } else {
                setForeground(Color.darkGray);
            }
        }
        // Only an expanded branch is bold; leaves, and branches that are collapsed, use the plain
        // font.
        if (leaf || !expanded) {
            setFont(normalFont());
        } else {
            setFont(emphasisedFont());
        }
        setIcon(null);
        setBorder(border);
    }
}
