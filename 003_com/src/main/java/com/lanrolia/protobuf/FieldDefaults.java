package com.lanrolia.protobuf;

import com.google.protobuf.Descriptors.FieldDescriptor;
import com.google.protobuf.DynamicMessage;

import java.util.Collections;

/**
 * The value a field has when a message does not set it.
 */
public final class FieldDefaults {
    private FieldDefaults() {
    }

    /**
     * An empty list for a repeated field, an empty message for a message field, else the field's
     * declared or type default.
     */
    public static Object defaultValueOf(FieldDescriptor field) {
        if (field.isRepeated()) {
            return Collections.emptyList();
        }
        if (field.getJavaType() == FieldDescriptor.JavaType.MESSAGE) {
            return DynamicMessage.getDefaultInstance(field.getMessageType());
        }
        return field.getDefaultValue();
    }
}
