/*
 * Converts Double values both ways: convertTo returns the Double when the writer accepts Double,
 * else its text, and fromInput takes a Double as is or parses a String.
 */
package com.xk72.serialization.builder.primitive;

import com.xk72.serialization.Converter2;

import java.util.Collections;
import java.util.Set;

import org.eclipse.jdt.annotation.NonNullByDefault;

@NonNullByDefault
public final class DoubleSerializer implements Converter2
{
	@Override
	public final Class<Double> getType()
	{
		return Double.class;
	}
	
	@Override
	public final Set<Class<?>> getSupportedTypes()
	{
		// Primitive double is the single supported type reported here.
		return Collections.singleton(double.class);
	}
	
	@Override
	public final String getName()
	{
		return "double";
	}
	
	@Override
	public final Object convertTo(Object obj, Set<? extends Class<?>> types)
	{
		Double i = (Double) obj;
		
		if (types.contains(Double.class))
			return i;
		else if (types.contains(String.class))
			return i.toString();
		else
			throw new IllegalStateException();
	}
	
	@Override
	public final Object fromInput(Object obj)
	{
		// Double.parseDouble accepts forms such as "1e3" and "NaN" and throws
		// NumberFormatException on text like "1,5".
		if (obj instanceof String)
			return Double.parseDouble((String)obj);
		else if (obj instanceof Double)
			return (Double) obj;
		else
			throw new IllegalStateException("Doubles can only be deserialized from Strings and Doubles");
	}
}
