/*
 * Sorts selected text blocks into reading order by absolute position: first by the baseline of
 * each block's parent inline box, then by the block's x offset added to the parent's absolute x.
 * Baselines 40 and 60 put the first block earlier whatever the x values; with equal baselines, x
 * values of 10 and 30 also put the first earlier.
 */
package com.solsavo.gui.transaction.viewers.websocket;

import java.util.Comparator;
import java.util.Objects;

import org.xhtmlrenderer.render.InlineLayoutBox;
import org.xhtmlrenderer.render.InlineText;

/**
 * Orders text blocks by baseline, then by horizontal position.
 */
final class TextPositionComparator implements Comparator<InlineText> {

    TextPositionComparator(final SelectAwareXHTMLPanel panel) {
        Objects.requireNonNull(panel);
    }

    @Override
    public final int compare(final InlineText textBlock1, final InlineText textBlock2) {
        final InlineLayoutBox parent1 = textBlock1.getParent();
        final int x1 = parent1.getAbsX() + textBlock1.getX();
        final int y1 = parent1.getAbsY() + parent1.getBaseline();
        final InlineLayoutBox parent2 = textBlock2.getParent();
        final int x2 = parent2.getAbsX() + textBlock2.getX();
        final int y2 = parent2.getAbsY() + parent2.getBaseline();
        if (y1 < y2) {
            return -1;
        }
        if (y2 < y1) {
            return 1;
        }
        if (x1 < x2) {
            return -1;
        }
        if (x2 < x1) {
            return 1;
        }
        return 0;
    }
}
