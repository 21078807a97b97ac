/*
 * Converts constants of the enum class given at construction: output is the constant's name when
 * the writer accepts String, which wins over Integer, otherwise its ordinal, and input is matched
 * back by exact name or used as an ordinal index.
 */
package com.xk72.serialization.builder.primitive;

import com.xk72.serialization.Converter2;

import java.util.Set;

import org.eclipse.jdt.annotation.NonNullByDefault;

@NonNullByDefault
public final class EnumSerializer<E extends Enum<E>> implements Converter2
{
	@SuppressWarnings("null")
	private final Class<E> enumType;

	@SuppressWarnings("null")
	public EnumSerializer(Class<E> enumType)
	{
		this.enumType = enumType;
	}

	@Override
	public final Class<E> getType()
	{
		return enumType;
	}

	@Override
	public final String getName()
	{
		final String simpleEnumName = enumType.getSimpleName();
		// Lower-cases only the first letter, so an enum named TimeUnit gets the name "timeUnit".
		return simpleEnumName.substring(0, 1).toLowerCase() + simpleEnumName.substring(1);
	}
	
	@Override
	public final Object convertTo(Object obj, Set<? extends Class<?>> types)
	{
		E value = (E) obj;
		
		if (types.contains(String.class))
			return value.name();
		else if (types.contains(Integer.class))
			return Integer.valueOf(value.ordinal());
		else
			throw new IllegalStateException();
	}

	@Override
	public final Object fromInput(Object obj)
	{
		if (obj instanceof String)
		{
			for (Enum<?> value : enumType.getEnumConstants())
			{
				// Names compare case-sensitively; "red" does not match a constant named RED.
				if (value.name().equals(obj))
					return value;
			}
			throw new IllegalStateException("Unsupported enum value \"" + obj + "\" in \"" + enumType.getName() + "\"");
		}
		else if (obj instanceof Integer)
			return enumType.getEnumConstants()[((Integer) obj).intValue()];
		else
			throw new IllegalStateException("Enums can only be deserialized from Strings and Integers");
	}
	
}
