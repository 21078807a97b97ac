package com.solsavo.gui.transaction.viewers.lib;

import lombok.Getter;

/**
 * Base class for nodes displayed by the transaction viewer tree tables. The
 * node shows as its name; a non-null label is shown in the Type column and a
 * non-null extra in the Value column, otherwise the wrapped value is used.
 */
public class ValueNode {

    @Getter
    protected String name;

    @Getter
    private String label;

    @Getter
    private Object value;

    @Getter
    private Object extra;

    public ValueNode(String name, Object value) {
        this.name = name;
        this.value = value;
    }

    /**
     * The label overrides the Type column text; the value stays available for unwrapping.
     */
    public ValueNode(String name, Object value, String label) {
        this.name = name;
        this.value = value;
        this.label = label;
        this.extra = null;
    }

    @Override
    public String toString() {
        return name;
    }

    /**
     * Replaces only the wrapped value, not any backing storage.
     */
    public final void setNodeValue(Object value) {
        this.value = value;
    }

}
