/*
 * Displays a message that carries a "type_url" string and a "value" bytes field, with the payload
 * decoded for display. When the "value" child is built, the viewer parses the bytes under the
 * current type_url and shows the resulting message node. Any failure falls back to showing the raw
 * bytes. Editing type_url rebuilds that child, and reassembly turns a decoded payload back into
 * bytes.
 */
package com.solsavo.gui.transaction.viewers.protobuf;

import com.google.protobuf.ByteString;
import com.google.protobuf.Descriptors.FieldDescriptor;
import com.google.protobuf.Message;
import com.xk72.protobuf.ExtensionRegistryBuilder;

public final class AnyMessageNode extends ScalarFieldNode {
    private final FieldDescriptor typeUrlField;
    private final FieldDescriptor valueField;

    private AbstractProtocolBuffersViewer protocol2;
    
    public AnyMessageNode(final AbstractProtocolBuffersViewer protocol, final ExtensionRegistryBuilder model, final ProtobufNode parent, final FieldDescriptor descriptor, final String title, final boolean isSet, final Message value) {
        super(protocol, model, parent, descriptor, title, isSet, value);
        this.protocol2 = protocol;
        // Both lookups are treated as possibly null below; when either is null, type_url edits and
        // payload decoding are skipped.
        this.typeUrlField = scalarFieldOfType(FieldDescriptor.Type.STRING, value.getDescriptorForType().findFieldByName("type_url"));
        this.valueField = scalarFieldOfType(FieldDescriptor.Type.BYTES, value.getDescriptorForType().findFieldByName("value"));
    }
    
    @Override
    public final void fieldChanged(final FieldDescriptor descriptor) {
        super.fieldChanged(descriptor);
        
        // The superclass runs first so set state and summary update before the payload child is
        // reparsed under the new type_url.
        if (descriptor.equals(typeUrlField) && valueField != null) {
            // Rebuild the payload node for the new type_url
            rebuildField(valueField);
        }
    }
    
    @Override
    protected final TreeNode2 createChild(final FieldDescriptor field, final String title, final ProtobufValueSource source) {
        if (field.equals(valueField) && typeUrlField != null) {
            try {
                final String typeUrl = (String)source.getValue(typeUrlField);
                final ByteString bytes = (ByteString)source.getValue(field);
                // Parsing, casts and node creation all sit inside the try, so an unknown type_url,
                // a failed parse or a wrong value type all end in the raw-bytes fallback.
                final ParsedMessage parseResult = protocol2.parseMessage(typeUrl, bytes);
                return protocol2.createNode(parseResult.getSchema(), this, field, title, true, parseResult.getMessage());
            } catch (Exception e) {
                // The type_url wasn't valid or the payload didn't appear to parse correctly, fall back to displaying
                // as a raw BYTES field
            }
        }
        return super.createChild(field, title, source);
    }
    
    @Override
    protected final Object getFieldValue(final FieldDescriptor fieldDescriptor, final FieldAccessor accessor) {
        // When rebuilding the message, the dynamic message within "value" is serialized back to bytes
        if (fieldDescriptor.equals(valueField) && accessor instanceof ProtobufMessageNode) {
            // A decoded child holds a Message, so it is serialized to a ByteString to fit the
            // BYTES field; a raw-bytes child already yields bytes through the superclass.
            return ((Message)accessor.getValue()).toByteString();
        } else {
            return super.getFieldValue(fieldDescriptor, accessor);
        }
    }
}
