/*
 * Converts Float values both ways: convertTo returns the Float when the writer accepts Float, else
 * its text, and fromInput takes a Float as is or parses a String.
 */
package com.xk72.serialization.builder.primitive;

import com.xk72.serialization.Converter2;

import java.util.Collections;
import java.util.Set;

import org.eclipse.jdt.annotation.NonNullByDefault;

@NonNullByDefault
public final class FloatSerializer implements Converter2
{
	@Override
	public final Class<Float> getType()
	{
		return Float.class;
	}
	
	@Override
	public final Set<Class<?>> getSupportedTypes()
	{
		// Primitive float is the single supported type reported here.
		return Collections.singleton(float.class);
	}
	
	@Override
	public final String getName()
	{
		return "float";
	}
	
	@Override
	public final Object convertTo(Object obj, Set<? extends Class<?>> types)
	{
		Float i = (Float) obj;
		
		if (types.contains(Float.class))
			return i;
		else if (types.contains(String.class))
			return i.toString();
		else
			throw new IllegalStateException();
	}
	
	@Override
	public final Object fromInput(Object obj)
	{
		// Float.parseFloat accepts forms such as "1e3" and "NaN" and throws NumberFormatException
		// on text like "1,5".
		if (obj instanceof String)
			return Float.parseFloat((String)obj);
		else if (obj instanceof Float)
			return (Float) obj;
		else
			throw new IllegalStateException("Floats can only be deserialized from Strings and Floats");
	}
}
