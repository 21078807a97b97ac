/*
 * Exposes one element of a list as an editable tree node whose value edits write straight back
 * into that list at a fixed index.
 */
package com.solsavo.gui.transaction.viewers.lib;

import java.util.List;

public final class ListEntryNode extends ValueNode implements ValueHolder {

    private final List<Object> items;
    private final int index;

    private Class<?> valueType;

    public ListEntryNode(String name, List<Object> items, int index) {
        super(name, items.get(index));
        this.items = items;
        this.index = index;
        // The type comes from the element's runtime class; a null element leaves it null until
        // setType is called.
        valueType = getValue() != null ? getValue().getClass() : null;
    }

    @Override
    public final void setValue(Object value) {
        // Reading the element back after setting keeps the node showing what the list actually
        // stores.
        items.set(index, value);
        setNodeValue(items.get(index));
    }

    @Override
    public final Class<?> getType() {
        return valueType;
    }

    @Override
    public final boolean isEditable() {
        return true;
    }

    @Override
    public final void setType(Class<?> type) {
        valueType = type;
    }

}
