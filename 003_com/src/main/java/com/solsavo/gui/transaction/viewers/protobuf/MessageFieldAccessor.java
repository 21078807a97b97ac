package com.solsavo.gui.transaction.viewers.protobuf;

import com.google.protobuf.Descriptors.FieldDescriptor;
import com.google.protobuf.Message;

import java.util.Objects;

/**
 * Obtains values from a protocol buffer message.
 */
final class MessageFieldAccessor implements MessageAccessor {

    // INSTANCE MEMBERS

    private Message msg;


    // CONSTRUCTORS

    MessageFieldAccessor(MessageNode owner, Message msg) {
        this.msg = msg;
        // Owner must be non-null even though only the message is kept. All lookups go straight to
        // that message, so they reflect its current state.
        Objects.requireNonNull(owner);
    }


    // ACCESSORS

    /**
     * Obtains the current value for a field descriptor.
     */
    @Override
    public final Object getValue(FieldDescriptor fld) {
        return msg.getField(fld);
    }

    @Override
    public final boolean isSet(FieldDescriptor fld) {
        return msg.hasField(fld);
    }

    @Override
    public final int getCount(FieldDescriptor fld) {
        return msg.getRepeatedFieldCount(fld);
    }

}
