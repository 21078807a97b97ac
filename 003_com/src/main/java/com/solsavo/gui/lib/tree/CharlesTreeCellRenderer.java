/*
 * Tree cell renderer that lets nodes decorate themselves and tints the unselected background of
 * recently changed nodes. Each render stores the node's fade level from a HighlightTree, and
 * getBackgroundNonSelectionColor blends toward translucent yellow by that level, so its result
 * reflects the last rendered cell.
 */
package com.solsavo.gui.lib.tree;

import com.solsavo.gui.utils.IconLoader;

import java.awt.Color;
import java.awt.Component;

import javax.swing.JTree;
import javax.swing.plaf.ColorUIResource;
import javax.swing.tree.DefaultTreeCellRenderer;

public class CharlesTreeCellRenderer extends DefaultTreeCellRenderer {

    /**
     * Fade level of the cell being rendered, from 0 to 1; always 0 for trees other than
     * HighlightTree.
     */
    private float highlight = 0.0f;

    @Override
    public Component getTreeCellRendererComponent(JTree tree, Object value, boolean selected, boolean expanded, boolean leaf, int row, boolean focused) {
        super.getTreeCellRendererComponent(tree, value, selected, expanded, leaf, row, focused);
        if (value != null) {
            // Other nodes get a generic icon as leaves and an open or closed folder icon as
            // branches.
            if (value instanceof CellDecorator) {
                ((CellDecorator) value).decorate(this, tree);
            } else {
                if (leaf) {
                    setIcon(IconLoader.loadTreeIcon("generic", tree));
                } else {
                    if (expanded) {
                        setIcon(IconLoader.loadTreeIcon("folderopen", tree));
                    } else {
                        setIcon(IconLoader.loadTreeIcon("folderclosed", tree));
                    }
                }
            }
            setFont(null);
            if (tree instanceof HighlightTree) {
                highlight = ((HighlightTree) tree).getHighlightLevel(value);
            } else {
                highlight = 0;
            }

        } else {
            setIcon(null);
        }
        return this;
    }
    private static final Color highlightColor = new Color(255, 255, 0, 128);

    @Override
    public Color getBackgroundNonSelectionColor() {
        Color color;

        color = super.getBackgroundNonSelectionColor();
        if (highlight > 0.0f) {

            int r = 255;
            int g = 255;
            int b = 255;
            int a = 0;

            // A missing or fully transparent background counts as transparent white, so the tint
            // fades in from nothing.
            if ((color != null) && (color.getAlpha() != 0)) {
                r = color.getRed();
                g = color.getGreen();
                b = color.getBlue();
                a = color.getAlpha();
            }
            int rd = highlightColor.getRed() - r;
            int gd = highlightColor.getGreen() - g;
            int bd = highlightColor.getBlue() - b;
            int ad = highlightColor.getAlpha() - a;

            // Each channel moves the fraction highlight of the way toward the highlight color;
            // opaque white at 0.5 gives blue 255 + (int)(-127.5) = 128 and alpha 255 +
            // (int)(-63.5) = 192.
            r += (int) (rd * highlight);
            g += (int) (gd * highlight);
            b += (int) (bd * highlight);
            a += (int) (ad * highlight);

            return new Color(r, g, b, a);
        } else {
            return color;
        }
    }

    @Override
    public void setBackgroundNonSelectionColor(Color color) {
        Color existingColor;

        existingColor = super.getBackgroundNonSelectionColor();
        // A null or look-and-feel color can always be replaced; only the last branch guards an
        // explicitly set color.
        if (existingColor == null) {
            super.setBackgroundNonSelectionColor(color);
        } else if ((existingColor instanceof ColorUIResource)) {
            super.setBackgroundNonSelectionColor(color);
        } else if (!(color instanceof ColorUIResource)) {
            // a UI resource color never replaces an explicitly set color
            super.setBackgroundNonSelectionColor(color);
        }
    }
}
