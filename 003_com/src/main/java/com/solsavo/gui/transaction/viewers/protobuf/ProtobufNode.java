package com.solsavo.gui.transaction.viewers.protobuf;

/**
 * A node in the protobuf tree view.
 */
public interface ProtobufNode {

    /**
     * @return the full name of the type the node represents
     */
    String getFullName();

    /**
     * returns the text stored for the node without building it
     *
     * @return a String, can be <code>null</code>
     */
    String getCachedText();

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
    ProtobufNode getChild(int index);

    String getLabel();

    void setLabel(String label);

    /**
     * @return whether the node can be edited directly
     */
    boolean isEditable();

    /**
     * MessageNode hands this to a map or repeated parent, else refreshes itself.
     */
    void refreshFromParent();
}
