/*
 * Adapts parsed protobuf messages to the tree-table API of ValueTreeModel. Each callback (type
 * name, value, leaf test, child lookup, child count) casts the node to ProtobufNode and asks it.
 * The constructor picks the root from the parse result. A complete parse yields a
 * DelimitedMessageList of all messages, otherwise a single node for the first message.
 * createTypedNode picks the node class: messages typed Any, Duration or Timestamp get their own
 * nodes, other messages get MessageNode, and non-message values get PrimitiveNode. decodeField
 * unpacks Any payloads through a decoder built from the parse's registry.
 */
package com.solsavo.gui.transaction.viewers.protobuf;

import com.solsavo.gui.transaction.viewers.lib.ValueTreeModel;
import com.google.protobuf.Any;
import com.google.protobuf.ByteString;
import com.google.protobuf.Descriptors.FieldDescriptor;
import com.google.protobuf.Duration;
import com.google.protobuf.DynamicMessage;
import com.google.protobuf.Message;
import com.google.protobuf.Timestamp;
import com.lanrolia.protobuf.ExtensionIndex;
import com.lanrolia.protobuf.FieldDefaults;

public class ProtobufTreeModel extends ValueTreeModel {
    /**
     * Built once from the parse result's registry and used by decodeField to turn a type URL and
     * its bytes into a ParsedMessage.
     */
    private final AnyMessageDecoder registry;
    private final boolean showRoot;

    public static final ProtobufNode[] EMPTY_NODES = new ProtobufNode[0];

    /**
     * Builds a read-only node holding the field's default. A message field gets an empty
     * DynamicMessage of its type, and any other field gets the FieldDefaults value.
     */
    protected final AbstractProtobufNode createNode(ExtensionIndex r, ProtocolBuffersNodeListener listener, FieldDescriptor descriptor, String name) {
        boolean readOnly = true;
        Object value = descriptor.getJavaType() == FieldDescriptor.JavaType.MESSAGE ? DynamicMessage.getDefaultInstance(descriptor.getMessageType()) : FieldDefaults.defaultValueOf(descriptor);
        return this.createTypedNode(r, listener, descriptor, name, readOnly, value);
    }

    protected final AbstractProtobufNode createTypedNode(ExtensionIndex r1, ProtocolBuffersNodeListener listener, FieldDescriptor descriptor, String name, boolean readOnly, Object value) {
        if (value instanceof Message) {
            MessageNode node;
            Message m = (Message)value;
            // Matching on the full type name also catches DynamicMessage values. For example, a
            // dynamic message of type google.protobuf.Duration becomes a DurationNode, not a plain
            // MessageNode.
            if (m.getDescriptorForType().getFullName().equals(Any.getDescriptor().getFullName())) {
                node = new AnyMessageField(this, r1, listener, descriptor, name, readOnly, m);
            } else if (m.getDescriptorForType().getFullName().equals(Duration.getDescriptor().getFullName())) {
                node = new DurationNode(this, r1, listener, descriptor, name, readOnly, m);
            } else if (m.getDescriptorForType().getFullName().equals(Timestamp.getDescriptor().getFullName())) {
                node = new TimestampNode(this, r1, listener, descriptor, name, readOnly, m);
            } else {
                node = new MessageNode(this, r1, listener, descriptor, name, readOnly, m);
            }
            // Text is refreshed before the node is returned, so it is ready for its first render.
            node.refreshText();
            return node;
        }
        // Any non-message value, including null, is shown as a PrimitiveNode.
        return new PrimitiveNode(this, listener, descriptor, name, readOnly, value);
    }

    /**
     * Enums give "Enum " plus their full name, messages give the full name alone, and scalars give
     * the lowercased type, so INT32 becomes "int32".
     */
    static String typeName(FieldDescriptor descriptor) {
        FieldDescriptor.Type type = descriptor.getType();
        if (type == FieldDescriptor.Type.ENUM) {
            return "Enum " + descriptor.getEnumType().getFullName();
        }
        if (type == FieldDescriptor.Type.MESSAGE) {
            return descriptor.getMessageType().getFullName();
        }
        return descriptor.getType().name().toLowerCase();
    }

    public ProtobufTreeModel(ParseResult result) {
        this(result, true);
    }

    protected ProtobufTreeModel(ParseResult result, boolean showRoot) {
        // The root is assigned after the registry is set, because node construction receives this
        // model.
        super(null);
        this.registry = new AnyMessageDecoder(result.getRegistry());
        this.showRoot = showRoot;
        // An incomplete parse shows only its first message, as a read-only node with no listener,
        // no descriptor and an empty name.
        this.root = result.isComplete() ?
            new DelimitedMessageList(this, result.getMessageFactory(), "", result.getDescriptor(), result.getMessages()) :
            this.createTypedNode(result.getMessageFactory(), null, null, "", true, result.getFirstMessage());
    }

    protected final boolean getShowRoot() {
        return this.showRoot;
    }

    @Override
    protected final String typeNameOf(Object o) {
        // A node that returns no summary falls back to the superclass's type name.
        String s = ((ProtobufNode)o).getTypeSummary();
        return s == null ? super.typeNameOf(o) : s;
    }

    @Override
    protected final Object formatValue(Object o) {
        // Each callback assumes every tree object is a ProtobufNode. Any other object fails the
        // cast.
        return ((ProtobufNode)o).getValue();
    }

    @Override
    public boolean isLeaf(Object o) {
        return ((ProtobufNode)o).isLeaf();
    }

    @Override
    protected final Object childAt(Object o, int i) {
        return ((ProtobufNode)o).getChildAt(i);
    }

    @Override
    protected final int childCountOf(Object o) {
        return ((ProtobufNode)o).getChildCount();
    }

    public final ParsedMessage decodeField(String typeUrl, ByteString value) {
        return this.registry.decode(typeUrl, value);
    }
}
