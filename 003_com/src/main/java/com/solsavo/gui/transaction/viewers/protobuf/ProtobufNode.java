package com.solsavo.gui.transaction.viewers.protobuf;

/**
 * A node in the protobuf tree view.
 */
public interface ProtobufNode {
    /**
     * @return the full name of the type the node represents
     */
    default String getFullName() {
        return null;
    }

    /**
     * returns the text stored for the node without building it
     *
     * @return a String, can be <code>null</code>
     */
    default String getCachedText() {
        return null;
    }

    /**
     * returns a textual representation of the node
     *
     * @return a String, can be <code>null</code>
     */
    String getText();

    int getChildCount();

    /**
     * index runs from 0 to getChildCount() - 1.
     */
    ProtobufNode getChildAt(int index);

    String getLabel();

    void setLabel(String label);

    /**
     * @return whether the node can be edited directly
     */
    default boolean isEditable() {
        return false;
    }

    /**
     * MessageNode hands this to a map or repeated parent, else refreshes itself.
     */
    default void refreshFromParent() {
    }

    /**
     * The Type column, by default the full name of the node's type; null lets the model name the
     * value's class.
     */
    default String getTypeSummary() {
        return getFullName();
    }

    /**
     * The Value column.
     */
    default Object getValue() {
        return getText();
    }

    default boolean isLeaf() {
        return getChildCount() == 0;
    }
}
