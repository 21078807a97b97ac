package com.solsavo.gui.lib.tree;

/**
 * TextTreeModel that enables more flexible text generation from a node's
 * underlying value.
 */
public interface TextTreeModel {
    /**
     * Returns a string that displays and indicates the value of the given node
     * -- the value to convert to a string. For more information, see
     * javax.swing.JTree#convertValueToText.
     * @param value
     *            the node to convert
     * @param selected
     *            if the node is currently selected
     * @param expanded
     *            if the node is currently expanded
     * @param leaf
     *            if the node is a leaf
     * @param row
     *            the row that the node is being rendered at
     * @param hasFocus
     *            if the node has keyboard focus
     * @return a string representation of the node.
     */
    public String convertNodeToText(Object value, boolean selected,
            boolean expanded, boolean leaf, int row, boolean hasFocus);
}
