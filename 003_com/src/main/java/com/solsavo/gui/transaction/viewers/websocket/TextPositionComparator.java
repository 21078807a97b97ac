/*
 * Sorts xhtmlrenderer inline text fragments into screen reading order. The raw Comparator casts
 * both arguments to InlineText, so any other element type fails with a ClassCastException.
 */
package com.solsavo.gui.transaction.viewers.websocket;

import java.util.Comparator;
import java.util.Objects;

import org.xhtmlrenderer.render.InlineLayoutBox;
import org.xhtmlrenderer.render.InlineText;

// orders inline text by baseline first, then by horizontal position
final class TextPositionComparator implements Comparator {
    TextPositionComparator(SelectAwareXHTMLPanel panel) {
        // The panel is only checked for null and is not kept.
        Objects.requireNonNull(panel);
    }

    @Override
    public final int compare(Object first, Object second) {
        InlineText firstText = (InlineText) first;
        InlineText secondText = (InlineText) second;
        InlineLayoutBox parent = firstText.getParent();
        int firstX = parent.getAbsX() + firstText.getX();
        // y is the parent box's absolute baseline, so fragments in one box always tie on y; x adds
        // the fragment's own offset to the box's absolute x.
        int firstY = parent.getAbsY() + parent.getBaseline();
        parent = secondText.getParent();
        int secondX = parent.getAbsX() + secondText.getX();
        int secondY = parent.getAbsY() + parent.getBaseline();
        if (firstY < secondY) {
            return -1;
        } else if (secondY < firstY) {
            return 1;
        } else if (firstX < secondX) {
            return -1;
        } else {
            // With equal baselines, x decides: (x 10, y 40) against (x 5, y 40) gives 1, and an
            // identical position gives 0.
            return secondX < firstX ? 1 : 0;
        }
    }
}
