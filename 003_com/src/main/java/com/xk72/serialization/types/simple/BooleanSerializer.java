/*
 * Converts Boolean values for writing into either the Boolean itself or its text, based on the
 * types the caller accepts, and reads them back from either form.
 */
package com.xk72.serialization.types.simple;

import com.xk72.serialization.TypeSupport;

import java.util.Collections;
import java.util.Set;

import org.eclipse.jdt.annotation.NonNull;
import org.eclipse.jdt.annotation.NonNullByDefault;

@NonNullByDefault
public final class BooleanSerializer implements TypeSupport {
	/** @see com.xk72.serialization.TypeSupport#getType() */
	@Override
	public final @NonNull Class<Boolean> getType() {
		return Boolean.class;
	}

	/** @see com.xk72.serialization.TypeSupport#getAdditionalTypes() */
	@Override
	public final Set<Class<?>> getAdditionalTypes() {
		// Lists the primitive boolean class as an extra type next to the Boolean wrapper.
		return Collections.singleton(Boolean.TYPE);
	}

	/** @see com.xk72.serialization.TypeSupport#getName() */
	@Override
	public final @NonNull String getName() {
		return "boolean";
	}

	/** @see com.xk72.serialization.TypeSupport#write(Object, Set) */
	@Override
	public final @NonNull Object write(Object source, Set acceptedTypes) {
		Boolean boolValue = (Boolean)source;

		// Boolean is checked before String, so when both are accepted the value is returned
		// unchanged rather than as "true" or "false".
		if(acceptedTypes.contains(Boolean.class)) {
			return boolValue;
		}

		if(acceptedTypes.contains(String.class)) {
			return boolValue.toString();
		}

		throw new IllegalStateException();
	}

	/** @see com.xk72.serialization.TypeSupport#read(Object) */
	@Override
	public final Object read(Object source) {
		if(source instanceof String) {
			// Only "true" in any letter case gives true; any other text, even an empty string,
			// reads as false with no error.
			return Boolean.parseBoolean((String)source);
		}

		if(source instanceof Boolean) {
			return ((Boolean)source);
		}

		throw new IllegalStateException();
	}
}
