package com.solsavo.gui.transaction.viewers.protobuf;

import com.google.protobuf.Descriptors;
import com.google.protobuf.Message;
import com.lanrolia.protobuf.ExtensionIndex;

import java.util.Objects;

/**
 * base for message nodes that read scalar fields of their own message
 */
public abstract class FieldNode extends MessageNode {

    public FieldNode(final ProtobufTreeModel model, final ExtensionIndex registry, final ProtocolBuffersNodeListener parent, final Descriptors.FieldDescriptor field, final String label, final boolean repeated, final Message message) {
        super(Objects.requireNonNull(model), registry, parent, field, label, repeated, message);
    }

    /**
     * if <code>field</code> refers to a field with <code>type</code> and
     * <code>field</code> isn't from an extension or repeated then it's a
     * candidate
     */
    protected static Descriptors.FieldDescriptor matchScalarField(final Descriptors.FieldDescriptor.Type type, final Descriptors.FieldDescriptor field) {
        // Returns the field only when its type matches and it is singular and not an extension;
        // otherwise null.
        if (field.getType() == type && (!field.isExtension() && !field.isRepeated())) {
            return field;
        }
        return null;
    }

    /**
     * read the numeric value of another field inside this message, or
     * <code>null</code> if there is no child node for it
     */
    protected final Number getNumber(final Descriptors.FieldDescriptor f) {
        // Gives null when no child has this descriptor, including a null one; a non-null value is
        // cast to Number.
        final ProtobufFieldSource value = findChild(f);
        if (value == null) {
            return null;
        }
        return (Number) value.getValue();
    }
}
