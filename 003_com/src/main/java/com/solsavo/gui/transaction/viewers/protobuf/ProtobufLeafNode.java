/*
 * Tree node without children that shows a fixed name as its type summary and a fixed summary text
 * as its value. Lombok's @Getter also generates getName and getSummaryText.
 */
package com.solsavo.gui.transaction.viewers.protobuf;

import lombok.Getter;

@Getter
public final class ProtobufLeafNode extends AbstractProtobufNode {
    private final String name;
    private final String summaryText;

    public ProtobufLeafNode(ProtobufTreeModel parent, ProtobufNode parentNode, String key, String name, String summaryText) {
        super(parent, parentNode, key);
        this.name = name;
        this.summaryText = summaryText;
    }

    @Override
    public final String getText() {
        return this.summaryText;
    }

    @Override
    public final String getTypeSummary() {
        return this.name;
    }

    @Override
    public final boolean isLeaf() {
        return true;
    }

    @Override
    public final int getChildCount() {
        return 0;
    }

    @Override
    protected final ProtobufNode[] createChildren() {
        // The shared empty array is returned, so leaves allocate no child storage.
        return ProtobufTreeModel.EMPTY_NODES;
    }

}
