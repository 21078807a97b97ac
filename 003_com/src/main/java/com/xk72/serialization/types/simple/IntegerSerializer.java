/*
 * Converts Integer values for writing into either the Integer itself or its decimal text, and back
 * on reading, giving the numeric form when the caller accepts both.
 */
package com.xk72.serialization.types.simple;

import com.xk72.serialization.TypeSupport;

import java.util.Collections;
import java.util.Set;

import org.eclipse.jdt.annotation.NonNullByDefault;

@NonNullByDefault
public final class IntegerSerializer implements TypeSupport {
	/** @see com.xk72.serialization.TypeSupport#getType() */
	@Override
	public final Class<Integer> getType() {
		return Integer.class;
	}

	/** @see com.xk72.serialization.TypeSupport#getAdditionalTypes() */
	@Override
	public final Set<Class<?>> getAdditionalTypes() {
		// Lists the primitive int class as an extra type next to the Integer wrapper.
		return Collections.singleton(Integer.TYPE);
	}

	/** @see com.xk72.serialization.TypeSupport#getName() */
	@Override
	public final String getName() {
		return "int";
	}

	/** @see com.xk72.serialization.TypeSupport#write(Object, Set) */
	@Override
	public final Object write(Object source, Set acceptedTypes) {
		Integer obj = (Integer)source;

		if(acceptedTypes.contains(Integer.class)) {
			return obj;
		}

		if(acceptedTypes.contains(String.class)) {
			return obj.toString();
		}

		throw new IllegalStateException();
	}

	/** @see com.xk72.serialization.TypeSupport#read(Object) */
	@Override
	public final Object read(Object source) {
		if(source instanceof String) {
			// An optional sign and decimal digits are accepted; "2147483648" is one past the int
			// range and throws NumberFormatException, as does an empty string.
			return Integer.parseInt((String)source);
		}

		if(source instanceof Integer) {
			// Other number types such as Long are not converted and fall to the exception below.
			return (Integer)source;
		}

		throw new IllegalStateException("Integers can only be deserialized from Strings and Integers");
	}
}
