package com.solsavo.gui.transaction.viewers.protobuf;

import com.google.protobuf.ByteString;
import com.google.protobuf.Descriptors.FieldDescriptor;
import com.google.protobuf.Descriptors.FieldDescriptor.Type;
import com.google.protobuf.Message;
import com.lanrolia.protobuf.ExtensionIndex;

import java.util.Objects;

/**
 * A specialized field-node for <code>google.protobuf.Any</code> messages.
 */
public final class AnyMessageField extends FieldNode {

    // INSTANCE MEMBERS

    // The type-URL field
    private final FieldDescriptor typeUrlField;

    // The value field
    private final FieldDescriptor valueField;

    private ProtobufTreeModel model;


    // CONSTRUCTORS

    public AnyMessageField(ProtobufTreeModel protobufEditor, ExtensionIndex factory,
        ProtocolBuffersNodeListener nodeListener, FieldDescriptor fd, String label, boolean isRequired,
        Message initialValue) {

        // The initial value must be a message with "type_url" and "value" fields. Either field may
        // end up null, which turns off decoding.
        super(protobufEditor, factory, nodeListener, fd, label, isRequired, initialValue);

        model = Objects.requireNonNull(protobufEditor);

        this.typeUrlField = matchScalarField(Type.STRING, initialValue.getDescriptorForType().findFieldByName("type_url"));
        this.valueField = matchScalarField(Type.BYTES, initialValue.getDescriptorForType().findFieldByName("value"));
    }


    // OPERATIONS

    @Override
    public final void onFieldSelected(FieldDescriptor updated) {
        super.onFieldSelected(updated);

        // Update the value field if the type-URL field changes
        if (updated.equals(typeUrlField) && valueField != null) {
            replaceChild(valueField);
        }
    }


    // IMPLEMENTATION

    @Override
    protected final ProtobufNode createChild(FieldDescriptor fd, String label, MessageAccessor acc) {
        // Substitute in the field values by using the type-HREF field with the dynamic message-type resolver
        if (!fd.equals(valueField) || typeUrlField == null) {
            return super.createChild(fd, label, acc);
        }

        try {
            // Obtain the type HREF as well as the value to be parsed
            String href = (String)acc.getValue(typeUrlField);
            ByteString value = (ByteString)acc.getValue(fd);

            // Use the type-HREF (and this message's resolver) to decode the message
            ParsedMessage pm = model.decodeField(href, value);

            // Update the message-node for the decoded message
            return model.createTypedNode(pm.getMessageFactory(), this, fd, label, true, pm.getMessage());

        } catch (Exception e) {
            // Any decode failure, such as an unknown type or bad bytes, falls back to showing the
            // raw field.
            return super.createChild(fd, label, acc);
        }
    }

    /**
     * When the value field is shown as a decoded message node, it is serialized back to bytes,
     * because the Any stores its value as bytes.
     */
    @Override
    protected final Object getFieldValue(FieldDescriptor fd, ProtobufFieldSource fs) {
        if (!fd.equals(valueField) || !(fs instanceof MessageNode)) {
            return super.getFieldValue(fd, fs);
        }

        return ((Message)fs.getValue()).toByteString();
    }

}
