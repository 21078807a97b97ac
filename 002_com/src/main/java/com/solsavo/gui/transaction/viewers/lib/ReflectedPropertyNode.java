/*
 * Named value for one slot of a shared list: setValue writes the list at the fixed index and
 * reloads the node from that slot. The type starts as the initial value's class, or null for null,
 * and can be replaced.
 */
package com.solsavo.gui.transaction.viewers.lib;

import java.util.List;

public final class ReflectedPropertyNode extends NamedValue implements EditableProperty {
	private Class<?> propertyType;
	private final int index;
	private final List<Object> values;

	public ReflectedPropertyNode(String key, List<Object> values, int index) {
		super(key, values.get(index));
		this.values = values;
		this.index = index;
		this.propertyType = getValue() != null ? getValue().getClass() : null;
	}

	@Override
	public final void setValue(Object value) {
		this.values.set(this.index, value);
		updateValue(this.values.get(this.index));
	}

	@Override
	public final Class<?> getPropertyType() {
		return this.propertyType;
	}
	
	@Override
	public final boolean isMapBacked() {
		return true;
	}

	@Override
	public final void setPropertyType(Class<?> propertyType) {
		this.propertyType = propertyType;
	}

}
