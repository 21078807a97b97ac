/*
 * Gives get and set access to a property's value and type, with a backing flag.
 */
package com.solsavo.gui.transaction.viewers.lib;

public interface EditableProperty {
	Object getValue();

	void setValue(Object value);

	Class<?> getPropertyType();
	
	void setPropertyType(Class<?> propertyType);

	boolean isMapBacked();
}
