/*
 * Before the superclass sets up each cell, nodes that implement TreeCellDecorator configure the
 * renderer themselves; other nodes get an icon by state. The node's highlight level from a
 * HighlightTree is stored in a field that getBackgroundNonSelectionColor later reads. The
 * background therefore reflects the cell most recently passed to getTreeCellRendererComponent.
 * setBackgroundNonSelectionColor guards colours set by the application against look-and-feel
 * values.
 */
package com.solsavo.gui.lib.tree;

import com.solsavo.gui.utils.IconLoader;

import java.awt.Color;
import java.awt.Component;

import javax.swing.JTree;
import javax.swing.plaf.ColorUIResource;
import javax.swing.tree.DefaultTreeCellRenderer;

/**
 * Tree cell renderer that sets node icons and blends a fading highlight into
 * the background of highlighted nodes.
 */
public class CharlesTreeCellRenderer extends DefaultTreeCellRenderer {
    private float highlight = 0f;
    private static final Color highlightColor = new Color(0xff, 0xff, 0, 0x80);

    @Override
	public Component getTreeCellRendererComponent(JTree tree, Object value,
            boolean sel, boolean expanded, boolean leaf, int row,
            boolean hasFocus) {
        super.getTreeCellRendererComponent(tree, value, sel, expanded, leaf,
                row, hasFocus);
        if (value != null) {
            if (value instanceof TreeCellDecorator) {
                ((TreeCellDecorator) value).decorate(this, tree);
            } else {
                if (leaf) {
                    setIcon(IconLoader.loadTreeIcon("generic", tree));
                } else if (expanded) {
                    setIcon(IconLoader.loadTreeIcon("folderopen", tree));
                } else {
                    setIcon(IconLoader.loadTreeIcon("folderclosed", tree));
                }
            }
            // A null font makes the component inherit its parent's font, which clears any font
            // left from a previous cell or decorator.
            setFont(null);
            // Trees that are not HighlightTrees reset the level to zero, so their cells draw no
            // highlight.
            if (tree instanceof HighlightTree) {
                highlight = ((HighlightTree) tree).getHighlightLevel(value);
            } else {
                highlight = 0f;
            }
        } else {
            setIcon(null);
        }
        return this;
    }

    @Override
	public Color getBackgroundNonSelectionColor() {
        Color ret = super.getBackgroundNonSelectionColor();
        // At level zero the plain background is returned unchanged.
        if (highlight > 0f) {
            int r;
            int g;
            int b;
            int a;
            if (ret == null || ret.getAlpha() == 0) {
                // Assume white background and clear transparent overlay
                r = 0xff;
                g = 0xff;
                b = 0xff;
                a = 0x0;
            } else {
                r = ret.getRed();
                g = ret.getGreen();
                b = ret.getBlue();
                a = ret.getAlpha();
            }
            // Each channel moves linearly toward the highlight colour by the level. For example, a
            // clear white base at level 0.5 gives red and green 255, blue 255 + (int)(-127.5) =
            // 128 and alpha (int)64.0 = 64.
            r += (int) ((highlightColor.getRed() - r) * highlight);
            g += (int) ((highlightColor.getGreen() - g) * highlight);
            b += (int) ((highlightColor.getBlue() - b) * highlight);
            a += (int) ((highlightColor.getAlpha() - a) * highlight);
            ret = new Color(r, g, b, a);
        }
        return ret;
    }

    @Override
	public void setBackgroundNonSelectionColor(Color backgroundNonSelectionColor) {
        // Prevent the highlight operation from destroying the
        // user selected colors, by not overwriting the color
        // until its first instantiated.
        Color current = super.getBackgroundNonSelectionColor();
        // The colour is stored when none is set yet, when the current one is a look-and-feel
        // ColorUIResource, or when the new one is not such a resource. A look-and-feel value
        // therefore never replaces a colour the application chose.
        if (current == null || current instanceof ColorUIResource
                || !(backgroundNonSelectionColor instanceof ColorUIResource)) {
            super.setBackgroundNonSelectionColor(backgroundNonSelectionColor);
        }
    }
}
