/*
 * Presents one map entry as an editable named value: writes go into the backing map and the held
 * value is read back from it, and renameKey moves the entry to a new key.
 */
package com.solsavo.gui.transaction.viewers.lib;

import java.util.Map;

import lombok.Getter;

public final class MapPropertyHolder extends NamedValue implements EditableProperty {
	
	private final Map<String, Object> backingMap;
	private String key;
	private Class<?> valueType;
	@Getter private boolean editable;
	
	public MapPropertyHolder(String key, Map<String, Object> map, boolean editable) {
		super(key, map.get(key));
		this.backingMap = map;
		this.key = key;
		// The type is the runtime class of the first value, or null when the key is absent or maps
		// to null.
		this.valueType = getValue() != null ? getValue().getClass() : null;
		this.editable = editable;
	}
	
	@Override
	public final void writeValue(Object value) {
		backingMap.put(this.key, value);
		this.setValue(this.backingMap.get(this.key));
	}
	
	@Override
	public final Class<?> getValueType() {
		return this.valueType;
	}
	
	public final void renameKey(String newKey) {
		if (newKey.equals(this.key)) {
			return;
		}
		// If the old key was absent, null is stored under the new key; if the new key already
		// existed, its value is replaced.
		Object previous = this.backingMap.remove(this.key);
		this.key = newKey;
		this.backingMap.put(this.key, previous);
		this.name = newKey;
	}

	@Override
	public final boolean isMapBacked() {
		return true;
	}

	@Override
	public final void setValueType(Class<?> type) {
		this.valueType = type;
	}
	
}
