/*
 * Answers MessageAccessor queries from a MessageNode's current child nodes instead of from a
 * Message. replaceChild uses it so that a rebuilt child reflects edits. Values go through
 * getFieldValue, so subclass translations apply.
 */
package com.solsavo.gui.transaction.viewers.protobuf;

import com.google.protobuf.Descriptors;

import java.util.Objects;

/**
 * reads field values from the child nodes of a {@link MessageNode}
 */
final class NodeValueSource implements MessageAccessor {

    private MessageNode node;

    NodeValueSource(final MessageNode node) {
        this.node = Objects.requireNonNull(node);
    }

    @Override
    public final Object getValue(final Descriptors.FieldDescriptor field) {
        return node.getFieldValue(field, node.findChild(field));
    }

    @Override
    public final boolean isSet(final Descriptors.FieldDescriptor field) {
        // The field must have a child node.
        return node.findChild(field).isRepeated();
    }

    @Override
    public final int getCount(final Descriptors.FieldDescriptor field) {
        final ProtobufFieldSource node2;
        if ((node2 = node.findChild(field)) instanceof RepeatedFieldNode) {
            return ((RepeatedFieldNode) node2).getChildCount();
        } else {
            // Any child that isn't a RepeatedFieldNode counts as 1, including when no child is
            // found.
            return 1;
        }
    }
}
