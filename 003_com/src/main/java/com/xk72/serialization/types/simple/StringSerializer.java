/*
 * Passes String values through unchanged in both directions, failing when the caller does not
 * accept strings on write or supplies a non-string on read.
 */
package com.xk72.serialization.types.simple;

import com.xk72.serialization.TypeSupport;

import java.util.Set;

import org.eclipse.jdt.annotation.NonNullByDefault;

@NonNullByDefault
public final class StringSerializer implements TypeSupport {
	/** @see com.xk72.serialization.TypeSupport#getType() */
	@Override
	public final Class<String> getType() {
		return String.class;
	}

	/** @see com.xk72.serialization.TypeSupport#getName() */
	@Override
	public final String getName() {
		return "string";
	}

	/** @see com.xk72.serialization.TypeSupport#write(Object, Set) */
	@Override
	public final Object write(Object source, Set acceptedTypes) {
		String string = (String)source;

		// String is the only form offered, so an accepted-types set without it always ends in the
		// exception below.
		if(acceptedTypes.contains(String.class)) {
			return string;
		}

		throw new IllegalStateException();
	}

	/** @see com.xk72.serialization.TypeSupport#read(Object) */
	@Override
	public final Object read(Object source) {
		if(!(source instanceof String)) {
			throw new IllegalStateException("Strings can only be serialized as strings");
		}

		// The same reference is returned, so an empty string comes back as is.
		return (String)source;
	}
}
