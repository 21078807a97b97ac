/*
 * Converts Long values both ways: convertTo returns the Long when the writer accepts Long, else
 * its text, and fromInput takes a Long as is or parses a String.
 */
package com.xk72.serialization.builder.primitive;

import com.xk72.serialization.Converter2;

import java.util.Collections;
import java.util.Set;

import org.eclipse.jdt.annotation.NonNullByDefault;

@NonNullByDefault
public final class LongSerializer implements Converter2
{
	@Override
	public final Class<Long> getType()
	{
		return Long.class;
	}
	
	@Override
	public final Set<Class<?>> getSupportedTypes()
	{
		// Primitive long is the single supported type reported here.
		return Collections.singleton(long.class);
	}

	@Override
	public final String getName()
	{
		return "long";
	}

	@Override
	public final Object convertTo(Object obj, Set<? extends Class<?>> types)
	{
		Long i = (Long) obj;
		
		if (types.contains(Long.class))
			return i;
		else if (types.contains(String.class))
			return i.toString();
		else
			throw new IllegalStateException();
	}

	@Override
	public final Object fromInput(Object obj)
	{
		// Long.parseLong throws NumberFormatException on "1.5" and on "9223372036854775808", one
		// past Long.MAX_VALUE.
		if (obj instanceof String)
			return Long.parseLong((String)obj);
		else if (obj instanceof Long)
			return (Long) obj;
		else
			throw new IllegalStateException("Longs can only be deserialized from Strings and Longs");
	}
}
