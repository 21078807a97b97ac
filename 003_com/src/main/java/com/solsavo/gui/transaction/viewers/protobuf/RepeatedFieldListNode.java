package com.solsavo.gui.transaction.viewers.protobuf;

import com.google.protobuf.Descriptors.FieldDescriptor;
import com.lanrolia.protobuf.ExtensionIndex;

import java.util.List;

/**
 * The elements of a repeated field, labelled by their index: "[0]", "[1]", ...
 */
public class RepeatedFieldListNode extends RepeatedFieldNode {

    private final ProtobufTreeModel model;

    public RepeatedFieldListNode(ProtobufTreeModel model, ExtensionIndex factory, MessageNode parentMessage, FieldDescriptor field, String label, List<?> values) {
        super(model, factory, parentMessage, field, label);
        this.model = model;
        for (int i = 0; i < values.size(); i++) {
            addChildSilently(model.createTypedNode(factory, this, field, getChildLabel(i), true, values.get(i)));
        }
    }

    @Override
    public String getTypeSummary() {
        return getDescriptor() == null ? null : "repeated " + ProtobufTreeModel.typeName(getDescriptor());
    }

    @Override
    protected String getChildLabel(int index) {
        return "[" + index + "]";
    }

    @Override
    protected Object valueOf(ProtobufNode pn) {
        return ((ProtobufFieldSource) pn).getValue();
    }

    /**
     * A new element holds the default value of the field's type.
     */
    protected ProtobufNode createChild(String label) {
        return model.createNode(getFactory(), this, getDescriptor(), label);
    }

    /**
     * Adds a new element after the given one.
     */
    public final void appendItem(ProtobufNode after) {
        int index = indexOfChild(after) + 1;
        insertChild(index, createChild(getChildLabel(index)));
    }

    public final void insertItemBefore(ProtobufNode before) {
        int index = indexOfChild(before);
        insertChild(index, createChild(getChildLabel(index)));
    }

    /**
     * Adds a new element at the end.
     */
    public final void addItem() {
        appendChild(createChild(getChildLabel(getChildCount())));
    }

    public final void removeItem(ProtobufNode item) {
        removeChild(item);
    }

    /**
     * Puts a new default element in the place of the given one.
     */
    public final void refreshItem(ProtobufNode item) {
        int index = indexOfChild(item);
        removeChild(item);
        insertChild(index, createChild(getChildLabel(index)));
    }
}
