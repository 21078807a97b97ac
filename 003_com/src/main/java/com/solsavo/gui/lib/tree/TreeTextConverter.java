/*
 * Supplies display text for nodes; HighlightTree asks models that implement it.
 */
package com.solsavo.gui.lib.tree;

public interface TreeTextConverter {

    public String convertToText(Object value, boolean selected, boolean expanded, boolean leaf, int row, boolean hasFocus);
}
