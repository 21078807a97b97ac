package com.solsavo.gui.transaction.viewers.protobuf;

import com.google.protobuf.Descriptors.FieldDescriptor;
import com.google.protobuf.DynamicMessage;
import com.lanrolia.protobuf.ExtensionIndex;
import com.lanrolia.protobuf.FieldDefaults;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * A map field: one child per entry, labelled by the entry's key and showing its value.
 */
public class ProtobufMessageNode extends RepeatedFieldNode {

    private final ProtobufTreeModel model;

    /**
     * The key field of the map entry type.
     */
    private final FieldDescriptor keyDescriptor;

    private final FieldDescriptor valueDescriptor;

    /**
     * The keys of the children, in child order.
     */
    private final List<Object> keys = new ArrayList<>();

    public ProtobufMessageNode(ProtobufTreeModel model, ExtensionIndex factory, MessageNode parentMessage, FieldDescriptor field, FieldDescriptor keyDescriptor, FieldDescriptor valueDescriptor, String label, List<KeyValuePair> entries) {
        super(model, factory, parentMessage, field, label);
        this.model = model;
        this.keyDescriptor = keyDescriptor;
        this.valueDescriptor = valueDescriptor;
        for (KeyValuePair entry : entries) {
            keys.add(entry.getKey());
            addChildSilently(model.createTypedNode(factory, this, valueDescriptor, String.valueOf(entry.getKey()), true, entry.getValue()));
        }
    }

    @Override
    public final String getTypeSummary() {
        return "map<" + ProtobufTreeModel.typeName(keyDescriptor) + ", " + ProtobufTreeModel.typeName(valueDescriptor) + ">";
    }

    public final FieldDescriptor getKeyDescriptor() {
        return keyDescriptor;
    }

    @Override
    protected final String getChildLabel(int index) {
        return String.valueOf(keys.get(index));
    }

    /**
     * Each child becomes a map entry message of its key and its value.
     */
    @Override
    protected final Object valueOf(ProtobufNode pn) {
        return DynamicMessage.newBuilder(getDescriptor().getMessageType())
            .setField(keyDescriptor, keys.get(indexOfChild(pn)))
            .setField(valueDescriptor, ((ProtobufFieldSource) pn).getValue())
            .build();
    }

    /**
     * Gives an entry a new key, parsed as a value of the key field's type.
     *
     * @throws IllegalArgumentException when the text is no key of that type
     */
    public final void setKey(ProtobufNode entry, String text) throws IOException {
        Object key = PrimitiveNode.parseValue(keyDescriptor, text);
        keys.set(indexOfChild(entry), key);
        entry.setLabel(String.valueOf(key));
        clearChildren();
        onFieldSelected(getDescriptor());
    }

    /**
     * Adds an entry with the default key and value at the end.
     */
    public final void addEntry() {
        keys.add(FieldDefaults.defaultValueOf(keyDescriptor));
        int index = getChildCount();
        appendChild(model.createNode(getFactory(), this, valueDescriptor, getChildLabel(index)));
    }

    public final void removeEntry(ProtobufNode entry) {
        keys.remove(indexOfChild(entry));
        removeChild(entry);
    }

    /**
     * Puts the default value of the value type in the place of the given entry's value; the key
     * stays.
     */
    public final void refreshEntry(ProtobufNode entry) {
        int index = indexOfChild(entry);
        Object key = keys.get(index);
        keys.remove(index);
        removeChild(entry);
        keys.add(index, key);
        insertChild(index, model.createNode(getFactory(), this, valueDescriptor, String.valueOf(key)));
    }
}
