/*
 * Converts Float values for writing into either the Float itself or its decimal text, and parses
 * them back, giving the numeric form when both are accepted.
 */
package com.xk72.serialization.types.simple;

import com.xk72.serialization.TypeSupport;

import java.util.Collections;
import java.util.Set;

import org.eclipse.jdt.annotation.NonNullByDefault;

@NonNullByDefault
public final class FloatSerializer implements TypeSupport {
	/** @see com.xk72.serialization.TypeSupport#getType() */
	@Override
	public final Class<Float> getType() {
		return Float.class;
	}

	/** @see com.xk72.serialization.TypeSupport#getAdditionalTypes() */
	@Override
	public final Set<Class<?>> getAdditionalTypes() {
		// Lists the primitive float class as an extra type next to the Float wrapper.
		return Collections.singleton(Float.TYPE);
	}

	/** @see com.xk72.serialization.TypeSupport#getName() */
	@Override
	public final String getName() {
		return "float";
	}

	/** @see com.xk72.serialization.TypeSupport#write(Object, Set) */
	@Override
	public final Object write(Object source, Set acceptedTypes) {
		Float floatValue = (Float)source;

		if(acceptedTypes.contains(Float.class)) {
			return floatValue;
		}

		if(acceptedTypes.contains(String.class)) {
			return floatValue.toString();
		}

		throw new IllegalStateException();
	}

	/** @see com.xk72.serialization.TypeSupport#read(Object) */
	@Override
	public final Object read(Object source) {
		if(source instanceof String) {
			// Text such as "0.1" is rounded to the nearest float; non-numeric text throws
			// NumberFormatException.
			return Float.parseFloat((String)source);
		}

		if(source instanceof Float) {
			// Only an exact Float passes through; a Double or Integer source falls to the
			// exception below.
			return ((Float)source);
		}

		throw new IllegalStateException("Floats can only be deserialized from Strings and Floats");
	}
}
