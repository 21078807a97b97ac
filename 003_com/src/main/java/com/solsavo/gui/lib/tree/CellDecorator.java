/*
 * Lets a tree node customise the renderer about to draw it.
 */
package com.solsavo.gui.lib.tree;

import javax.swing.JComponent;

public interface CellDecorator {

    public void decorate(CharlesTreeCellRenderer renderer, JComponent tree);
}
