/*
 * Converts Long values for writing into either the Long itself or its decimal text, and back on
 * reading, giving the numeric form when the caller accepts both.
 */
package com.xk72.serialization.types.simple;

import com.xk72.serialization.TypeSupport;

import java.util.Collections;
import java.util.Set;

import org.eclipse.jdt.annotation.NonNullByDefault;

@NonNullByDefault
public final class LongSerializer implements TypeSupport {
	/** @see com.xk72.serialization.TypeSupport#getType() */
	@Override
	public final Class<Long> getType() {
		return Long.class;
	}

	/** @see com.xk72.serialization.TypeSupport#getAdditionalTypes() */
	@Override
	public final Set<Class<?>> getAdditionalTypes() {
		// Lists the primitive long class as an extra type next to the Long wrapper.
		return Collections.singleton(Long.TYPE);
	}

	/** @see com.xk72.serialization.TypeSupport#getName() */
	@Override
	public final String getName() {
		return "long";
	}

	/** @see com.xk72.serialization.TypeSupport#write(Object, Set) */
	@Override
	public final Object write(Object source, Set acceptedTypes) {
		Long longVal = (Long)source;

		if(acceptedTypes.contains(Long.class)) {
			return longVal;
		}

		if(acceptedTypes.contains(String.class)) {
			return longVal.toString();
		}

		throw new IllegalStateException();
	}

	/** @see com.xk72.serialization.TypeSupport#read(Object) */
	@Override
	public final Object read(Object source) {
		if(source instanceof String) {
			// "9223372036854775808" is one past Long.MAX_VALUE and throws NumberFormatException,
			// as does non-numeric text.
			return Long.parseLong((String)source);
		}

		if(source instanceof Long) {
			// An Integer source is not widened; only an exact Long comes back, and anything else
			// falls to the exception below.
			return ((Long)source);
		}

		throw new IllegalStateException("Longs can only be deserialized from Strings and Longs");
	}
}
