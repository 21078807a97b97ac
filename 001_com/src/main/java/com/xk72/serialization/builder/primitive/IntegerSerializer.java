/*
 * Converts Integer values both ways: convertTo returns the Integer when the writer accepts
 * Integer, else its text, and fromInput takes an Integer as is or parses a String.
 */
package com.xk72.serialization.builder.primitive;

import com.xk72.serialization.Converter2;

import java.util.Collections;
import java.util.Set;

import org.eclipse.jdt.annotation.NonNullByDefault;

@NonNullByDefault
public final class IntegerSerializer implements Converter2
{
	@Override
	public final Class<Integer> getType()
	{
		return Integer.class;
	}
	
	@Override
	public final Set<Class<?>> getSupportedTypes()
	{
		// Primitive int is the single supported type reported here.
		return Collections.singleton(int.class);
	}

	@Override
	public final String getName()
	{
		return "int";
	}

	@Override
	public final Object convertTo(Object obj, Set<? extends Class<?>> types)
	{
		Integer i = (Integer) obj;
		
		if (types.contains(Integer.class))
			return i;
		else if (types.contains(String.class))
			return i.toString();
		else
			throw new IllegalStateException();
	}

	@Override
	public final Object fromInput(Object obj)
	{
		// Integer.parseInt throws NumberFormatException on "12.0" and on "2147483648", one past
		// Integer.MAX_VALUE.
		if (obj instanceof String)
			return Integer.parseInt((String)obj);
		else if (obj instanceof Integer)
			return (Integer) obj;
		else
			throw new IllegalStateException("Integers can only be deserialized from Strings and Integers");
	}
}
