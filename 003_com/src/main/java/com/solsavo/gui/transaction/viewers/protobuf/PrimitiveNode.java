package com.solsavo.gui.transaction.viewers.protobuf;

import com.google.protobuf.ByteString;
import com.google.protobuf.Descriptors.EnumValueDescriptor;
import com.google.protobuf.Descriptors.FieldDescriptor;
import com.google.protobuf.TextFormat;
import com.lanrolia.protobuf.FieldDefaults;

import java.io.IOException;

/**
 * A field of a scalar type (number, bool, string, bytes or enum). The value column shows the value
 * and, in the editor, takes a new one as text.
 */
public class PrimitiveNode extends AbstractProtobufNode implements ProtobufFieldSource {

    private final ProtobufTreeModel model;

    private final ProtocolBuffersNodeListener listener;

    private final FieldDescriptor descriptor;

    /**
     * Whether the field is set in the message, as MessageNode.isRepeated reports it.
     */
    private boolean set;

    private Object value;

    public PrimitiveNode(ProtobufTreeModel model, ProtocolBuffersNodeListener listener, FieldDescriptor descriptor, String label, boolean set, Object value) {
        super(model, listener, label);
        this.model = model;
        this.listener = listener;
        this.descriptor = descriptor;
        this.set = set;
        this.value = value;
    }

    @Override
    public final FieldDescriptor getDescriptor() {
        return descriptor;
    }

    @Override
    public final Object getValue() {
        return value;
    }

    @Override
    public final boolean isRepeated() {
        return set;
    }

    @Override
    public final String getText() {
        if (value instanceof ByteString) {
            return TextFormat.escapeBytes((ByteString) value);
        } else if (value instanceof EnumValueDescriptor) {
            return ((EnumValueDescriptor) value).getName();
        }
        return value == null ? null : String.valueOf(value);
    }

    @Override
    public final String getTypeSummary() {
        return descriptor == null ? null : ProtobufTreeModel.typeName(descriptor);
    }

    @Override
    public final boolean isEditable() {
        return descriptor != null;
    }

    @Override
    public final boolean isLeaf() {
        return true;
    }

    @Override
    public final int getChildCount() {
        return 0;
    }

    @Override
    protected final ProtobufNode[] createChildren() {
        return ProtobufTreeModel.EMPTY_NODES;
    }

    /**
     * A map or repeated parent puts a new element in place of this one; otherwise the field goes
     * back to its default and is cleared.
     */
    @Override
    public final void refreshFromParent() {
        if (listener instanceof ProtobufMessageNode) {
            ((ProtobufMessageNode) listener).refreshEntry(this);
        } else if (listener instanceof RepeatedFieldListNode) {
            ((RepeatedFieldListNode) listener).refreshItem(this);
        } else {
            refresh();
        }
    }

    @Override
    public final void refresh() {
        value = FieldDefaults.defaultValueOf(descriptor);
        set = false;
        if (listener != null) {
            listener.clearChildren();
            listener.onSelectionCleared();
        }
        model.fireNodesChanged(this, getPath());
    }

    /**
     * Parses the text as a value of the field's type and sets the field.
     *
     * @throws IllegalArgumentException when the text is no value of that type
     * @throws IOException when bytes text holds a bad escape
     */
    public final void setValue(String text) throws IOException {
        value = parseValue(descriptor, text);
        set = true;
        if (listener != null) {
            listener.clearChildren();
            listener.onFieldSelected(descriptor);
        }
        model.fireNodesChanged(this, getPath());
    }

    static Object parseValue(FieldDescriptor field, String text) throws IOException {
        String t = text.trim();
        switch (field.getType()) {
            case INT32:
            case SINT32:
            case SFIXED32:
                return Integer.valueOf(t);
            case UINT32:
            case FIXED32:
                return Integer.valueOf(Integer.parseUnsignedInt(t));
            case INT64:
            case SINT64:
            case SFIXED64:
                return Long.valueOf(t);
            case UINT64:
            case FIXED64:
                return Long.valueOf(Long.parseUnsignedLong(t));
            case FLOAT:
                return Float.valueOf(t);
            case DOUBLE:
                return Double.valueOf(t);
            case BOOL:
                if (!t.equalsIgnoreCase("true") && !t.equalsIgnoreCase("false")) {
                    throw new IllegalArgumentException("Not a bool: " + text);
                }
                return Boolean.valueOf(t);
            case STRING:
                return text;
            case BYTES:
                return TextFormat.unescapeBytes(text);
            case ENUM:
                EnumValueDescriptor enumValue = field.getEnumType().findValueByName(t);
                if (enumValue == null) {
                    enumValue = field.getEnumType().findValueByNumber(Integer.parseInt(t));
                }
                if (enumValue == null) {
                    throw new IllegalArgumentException("Unknown value of " + field.getEnumType().getFullName() + ": " + text);
                }
                return enumValue;
            default:
                throw new IllegalArgumentException("Not a scalar field: " + field.getFullName());
        }
    }
}
