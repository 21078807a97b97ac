package com.solsavo.gui.transaction.viewers.protobuf;

import com.google.protobuf.Descriptors.FieldDescriptor;
import com.lanrolia.protobuf.ExtensionIndex;

import java.util.List;

/**
 * A list of messages that belongs to no field of a parent message, such as the messages of a
 * length-delimited body. Subclasses create the new elements.
 */
public abstract class AbstractMessageListNode extends RepeatedFieldListNode {

    public AbstractMessageListNode(ProtobufTreeModel model, ExtensionIndex factory, MessageNode parentMessage, FieldDescriptor field, String label, List<?> values) {
        super(model, factory, parentMessage, field, label, values);
    }

    @Override
    protected abstract ProtobufNode createChild(String label);
}
