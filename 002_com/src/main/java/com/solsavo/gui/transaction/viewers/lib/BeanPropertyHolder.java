/*
 * Exposes one JavaBeans property of an object as an editable named value, found by reflection on
 * the bean's runtime class. The value is read through the getter at construction and read again
 * after each write through the setter, and reflection failures are rethrown as RuntimeException.
 */
package com.solsavo.gui.transaction.viewers.lib;

import java.beans.IntrospectionException;
import java.beans.PropertyDescriptor;
import java.lang.reflect.InvocationTargetException;

public class BeanPropertyHolder extends NamedValue implements EditableProperty {
	
	private final Object bean;
	private final String propertyName;
	
	public BeanPropertyHolder(String name, Object bean, String propertyName) {
		super(name, readProperty(bean, propertyName));
		this.bean = bean;
		this.propertyName = propertyName;
	}
	
	private static Object readProperty(Object bean, String propertyName) {
		try {
			return new PropertyDescriptor(propertyName, bean.getClass()).getReadMethod().invoke(bean, (Object[])null);
		} catch ( IntrospectionException | IllegalArgumentException | IllegalAccessException | InvocationTargetException e ) {
			throw new RuntimeException("Failed to instrospect property", e);
		}
	}

	@Override
	public final void writeValue(Object value) {
		try {
			new PropertyDescriptor(propertyName, bean.getClass()).getWriteMethod().invoke(bean, value);
		} catch ( IntrospectionException | IllegalArgumentException | IllegalAccessException | InvocationTargetException e ) {
			throw new RuntimeException(e);
		}
		// Re-reading instead of keeping the argument picks up whatever the setter actually stored.
		this.setValue(readProperty(bean, propertyName));
	}
	
	@Override
	public final Class<?> getValueType() {
		try {
			return new PropertyDescriptor(propertyName, bean.getClass()).getPropertyType();
		} catch ( IntrospectionException e1 ) {
			throw new RuntimeException(e1);
		}
	}

	@Override
	public final boolean isMapBacked() {
		return false;
	}

	/**
	 * The type comes from the bean's property descriptor, so it cannot be set from outside.
	 */
	@Override
	public final void setValueType(Class<?> type) {
		throw new UnsupportedOperationException();
	}

}
