/*
 * Exposes one JavaBeans property of an object as a value node. The constructor reads the property
 * through its getter and passes it up as the initial value. setValue calls the setter, then reads
 * the property again and stores that result, so the node holds what the bean kept rather than what
 * was passed in. Reflection failures are rethrown as unchecked exceptions.
 */
package com.solsavo.gui.transaction.viewers.lib;

import java.beans.IntrospectionException;
import java.beans.PropertyDescriptor;
import java.lang.reflect.InvocationTargetException;

public class BeanPropertyModel extends ValueNode implements ValueHolder {

	private final Object bean;
	private final String propertyName;

	public BeanPropertyModel(String name, Object bean, String propertyName) {
		super(name, readProperty(bean, propertyName));
		this.bean = bean;
		this.propertyName = propertyName;
	}

	/**
	 * Builds a fresh PropertyDescriptor on each call and invokes the getter on the bean.
	 */
	private static Object readProperty(Object bean, String propertyName) {
		try {
			PropertyDescriptor prop = new PropertyDescriptor(propertyName, bean.getClass());
			return prop.getReadMethod().invoke(bean);
		} catch (IntrospectionException e) {
			throw new RuntimeException("Failed to instrospect property", e);
		} catch (IllegalArgumentException e) {
			throw new RuntimeException("Failed to instrospect property", e);
		} catch (IllegalAccessException e) {
			throw new RuntimeException("Failed to instrospect property", e);
		} catch (InvocationTargetException e) {
			throw new RuntimeException("Failed to instrospect property", e);
		}
	}

	@Override
	public final void setValue(Object value) {
		try {
			PropertyDescriptor prop = new PropertyDescriptor(propertyName, bean.getClass());
			// The setter is called with the value as given; an argument of the wrong type surfaces
			// as a RuntimeException.
			prop.getWriteMethod().invoke(bean, value);
		} catch (IntrospectionException e) {
			throw new RuntimeException(e);
		} catch (IllegalArgumentException e) {
			throw new RuntimeException(e);
		} catch (IllegalAccessException e) {
			throw new RuntimeException(e);
		} catch (InvocationTargetException e) {
			throw new RuntimeException(e);
		}

		// Refresh
		setValue2(readProperty(bean, propertyName));
	}

	@Override
	public final Class<?> getType() {
		try {
			PropertyDescriptor prop = new PropertyDescriptor(propertyName, bean.getClass());
			// Returns the property's declared type, not the class of its current value.
			return prop.getPropertyType();
		} catch (IntrospectionException e) {
			throw new RuntimeException(e);
		}
	}

	@Override
	public final boolean isEditable() {
		// Reports the node as not editable, even though setValue writes through the setter.
		return false;
	}

	@Override
	public final void setType(Class<?> klass) {
		throw new UnsupportedOperationException();
	}
}
