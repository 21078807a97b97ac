package com.xk72.serialization.types.simple;

import com.xk72.serialization.SerializationException;
import com.xk72.serialization.TypeSupport;

import java.util.Set;

import org.eclipse.jdt.annotation.NonNullByDefault;

@NonNullByDefault
public final class EnumSerializer<E extends Enum<E>> implements TypeSupport {
	private final Class<E> enumType;

	/**
	 * <p>Creates an EnumSerializer for a specific enumeration type.</p>
	 * 
	 * @param typeClass Enumeration type to create an EnumSerializer for.
	 */
	public EnumSerializer(Class<E> typeClass) {
		this.enumType = typeClass;
	}

	/** @see com.xk72.serialization.TypeSupport#getType() */
	@Override
	@SuppressWarnings("null")
	public final Class<E> getType() {
		return this.enumType;
	}

	/** @see com.xk72.serialization.TypeSupport#getName() */
	@Override
	@SuppressWarnings("null")
	public final String getName() {
		/* Simple class name with a lower-case first letter */
		String name1 = this.enumType.getSimpleName();
		// For example, "HttpMethod" becomes "httpMethod". An empty simple name would throw here.
		String name2 = name1.substring(0, 1).toLowerCase() + name1.substring(1);

		return name2;
	}

	/** @see com.xk72.serialization.TypeSupport#write(Object, Set) */
	@Override
	public final Object write(Object source, Set acceptedTypes) {
		Enum<?> enumValue = (Enum<?>)source;

		// The name is preferred over the ordinal when both are accepted, because names survive
		// reordering of the constants.
		if(acceptedTypes.contains(String.class)) {
			return enumValue.name();
		}

		if(acceptedTypes.contains(Integer.class)) {
			return enumValue.ordinal();
		}

		throw new IllegalStateException();
	}

	/** @see com.xk72.serialization.TypeSupport#read(Object) */
	@Override
	@SuppressWarnings("hiding")
	public final Object read(Object source) throws SerializationException {
		/* Attempt to convert from a string to match the Enum.name() string */
		if(source instanceof String) {
			for(E enumValue: this.enumType.getEnumConstants()) {
				// The match is exact and case-sensitive against name(), not toString().
				if(enumValue.name().equals(source)) {
					return enumValue;
				}
			}

			throw new SerializationException(
				"Unsupported enum value \"" + source + "\" in \"" + this.enumType.getName() + "\""
			);
		}

		/* Attempt to convert from an integer to enum[ordinal] */
		if(source instanceof Integer) {
			// An ordinal maps to the constant at that position, so reordering the constants
			// changes what stored integers mean. A negative or too-large index throws
			// ArrayIndexOutOfBoundsException.
			return this.enumType.getEnumConstants()[(Integer)source];
		}

		throw new IllegalStateException("Enums can only be deserialized from Strings and Integers");
	}
}
