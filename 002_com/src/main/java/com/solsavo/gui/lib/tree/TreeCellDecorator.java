/*
 * Lets a node value configure the renderer itself before its cell is drawn.
 */
package com.solsavo.gui.lib.tree;

import javax.swing.JComponent;

public interface TreeCellDecorator {
    public void decorate(CharlesTreeCellRenderer renderer, JComponent tree);
}
