/*
 * List node whose children are all messages of one descriptor. Its text is the child count, such
 * as 3 messages, and its clearChildren and onFieldSelected callbacks do nothing.
 */
package com.solsavo.gui.transaction.viewers.protobuf;

import com.google.protobuf.Descriptors.Descriptor;
import com.google.protobuf.Descriptors.FieldDescriptor;
import com.google.protobuf.DynamicMessage;
import com.lanrolia.protobuf.ExtensionIndex;

import java.util.List;

public final class DelimitedMessageList extends AbstractMessageListNode {
    private final Descriptor descriptor;
    private ProtobufTreeModel parent;

    @Override
    public final void clearChildren() {
    }

    @Override
    public final void onFieldSelected(FieldDescriptor fieldType) {
    }

    @Override
    public final String getTypeSummary() {
        return "Delimited Message List";
    }

    @Override
    public final String getText() {
        return getChildCount() + " messages";
    }

    public DelimitedMessageList(ProtobufTreeModel model, ExtensionIndex index, String name, Descriptor descriptor, List values) {
        super(model, index, null, null, name, values);
        this.parent = model;
        this.descriptor = descriptor;
    }

    @Override
    protected final ProtobufNode createChild(String value) {
        // Each child starts from the descriptor's default instance and is built by the owning tree
        // model from the value string.
        DynamicMessage dm = DynamicMessage.getDefaultInstance(this.descriptor);
        return this.parent.createTypedNode(getFactory(), this, null, value, true, dm);
    }
}
