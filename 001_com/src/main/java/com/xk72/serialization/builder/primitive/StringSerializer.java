/*
 * Passes String values through unchanged in both directions; output needs String among the
 * writer's types and input must already be a String, otherwise IllegalStateException is thrown.
 */
package com.xk72.serialization.builder.primitive;

import com.xk72.serialization.Converter2;

import java.util.Set;

import org.eclipse.jdt.annotation.NonNullByDefault;

@NonNullByDefault
public final class StringSerializer implements Converter2
{
	@Override
	public final Class<String> getType()
	{
		return String.class;
	}

	@Override
	public final String getName()
	{
		return "string";
	}

	@Override
	public final Object convertTo(Object obj, Set<? extends Class<?>> types)
	{
		String value = (String) obj;
		
		if (types.contains(String.class))
			return value;
		else
			throw new IllegalStateException();
	}

	@Override
	public final Object fromInput(Object obj)
	{
		if (obj instanceof String)
			return (String) obj;
		else
			throw new IllegalStateException("Strings can only be serialized as strings");
	}
}
