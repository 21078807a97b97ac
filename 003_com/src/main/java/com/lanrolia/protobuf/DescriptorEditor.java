package com.lanrolia.protobuf;

import com.google.protobuf.Descriptors.Descriptor;
import com.google.protobuf.Descriptors.FieldDescriptor;

/**
 * Checks edits of field keys in the protobuf editor.
 */
public final class DescriptorEditor {
    private DescriptorEditor() {
    }

    /**
     * The field that a key renamed to the name stands for: a field of the message type, by name or
     * by number. A name that is no field of the type throws IllegalArgumentException, before the
     * editor changes anything.
     */
    public static FieldDescriptor renameField(Descriptor messageType, String name) {
        FieldDescriptor field = messageType.findFieldByName(name);
        if (field == null && name.matches("[0-9]+")) {
            field = messageType.findFieldByNumber(Integer.parseInt(name));
        }
        if (field == null) {
            throw new IllegalArgumentException("No field named " + name + " in " + messageType.getFullName());
        }
        return field;
    }
}
