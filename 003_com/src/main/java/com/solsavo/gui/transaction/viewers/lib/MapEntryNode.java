/*
 * Exposes one entry of a string-keyed map as an editable tree node. Value edits are written
 * through to the map, and a key rename moves the entry to the new key.
 */
package com.solsavo.gui.transaction.viewers.lib;

import java.util.Map;

import lombok.Getter;

public final class MapEntryNode extends ValueNode implements ValueHolder {

    private final Map<String, Object> map;

    private String key;

    private Class<?> valueType;

    @Getter
    private boolean keyEditable;

    public MapEntryNode(String key, Map<String, Object> map, boolean keyEditable) {
        super(key, map.get(key));
        this.map = map;
        this.key = key;
        valueType = getValue() != null ? getValue().getClass() : null;
        this.keyEditable = keyEditable;
    }

    @Override
    public final void setValue(Object value) {
        map.put(key, value);
        setNodeValue(map.get(key));
    }

    @Override
    public final Class<?> getType() {
        return valueType;
    }

    /**
     * The rename happens only when the new key differs and is unused. Renaming "a" to "b" while
     * "b" exists silently leaves both entries untouched. A null key throws from equals. The node
     * name follows the key so the tree shows it.
     */
    public final void setKey(String key) {
        if (!key.equals(this.key) && !map.containsKey(key)) {
            final Object value = map.remove(this.key);
            this.key = key;
            map.put(this.key, value);
            this.name = key;
        }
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
