/*
 * Converts Double values for writing into either the Double itself or its decimal text, and parses
 * them back on reading, giving the numeric form when the caller accepts both.
 */
package com.xk72.serialization.types.simple;

import com.xk72.serialization.TypeSupport;

import java.util.Collections;
import java.util.Set;

import org.eclipse.jdt.annotation.NonNullByDefault;

@NonNullByDefault
public final class DoubleSerializer implements TypeSupport {
	/** @see com.xk72.serialization.TypeSupport#getType() */
	@Override
	public final Class<Double> getType() {
		return Double.class;
	}

	/** @see com.xk72.serialization.TypeSupport#getAdditionalTypes() */
	@Override
	public final Set<Class<?>> getAdditionalTypes() {
		// Lists the primitive double class as an extra type next to the Double wrapper.
		return Collections.singleton(Double.TYPE);
	}

	/** @see com.xk72.serialization.TypeSupport#getName() */
	@Override
	public final String getName() {
		return "double";
	}

	/** @see com.xk72.serialization.TypeSupport#write(Object, Set) */
	@Override
	public final Object write(Object source, Set acceptedTypes) {
		Double doubleValue = (Double)source;

		if(acceptedTypes.contains(Double.class)) {
			return doubleValue;
		}

		if(acceptedTypes.contains(String.class)) {
			// Double.toString gives "1.0" for one and "NaN" or "Infinity" for special values, all
			// of which parseDouble reads back.
			return doubleValue.toString();
		}

		throw new IllegalStateException();
	}

	/** @see com.xk72.serialization.TypeSupport#read(Object) */
	@Override
	public final Object read(Object source) {
		if(source instanceof String) {
			// Non-numeric text throws NumberFormatException here rather than the
			// IllegalStateException below.
			return Double.parseDouble((String)source);
		}

		if(source instanceof Double) {
			return ((Double)source);
		}

		throw new IllegalStateException("Doubles can only be deserialized from Strings and Doubles");
	}
}
