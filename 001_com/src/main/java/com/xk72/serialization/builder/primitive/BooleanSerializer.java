/*
 * Converts Boolean values to an output form and back: convertTo hands back the Boolean itself when
 * the writer accepts Boolean, otherwise its text, and fromInput accepts either form.
 */
package com.xk72.serialization.builder.primitive;

import com.xk72.serialization.Converter2;

import java.util.Collections;
import java.util.Set;

import org.eclipse.jdt.annotation.NonNull;
import org.eclipse.jdt.annotation.NonNullByDefault;

@NonNullByDefault
public final class BooleanSerializer implements Converter2
{
	@Override
	public final @NonNull Class<Boolean> getType()
	{
		return Boolean.class;
	}
	
	@Override
	public final Set<Class<?>> getSupportedTypes()
	{
		// Primitive boolean is the single supported type reported here; the boxed Boolean comes
		// from getType.
		return Collections.singleton(boolean.class);
	}

	@Override
	public final @NonNull String getName()
	{
		return "boolean";
	}

	@Override
	public final @NonNull Object convertTo(Object obj, Set<? extends Class<?>> types)
	{
		Boolean i = (Boolean) obj;
		
		if (types.contains(Boolean.class))
			return i;
		else if (types.contains(String.class))
			return i.toString();
		else
			throw new IllegalStateException();
	}

	@Override
	public final Object fromInput(Object obj)
	{
		if (obj instanceof String)
			return Boolean.parseBoolean((String)obj);
		else if (obj instanceof Boolean)
			return (Boolean) obj;
		else
			throw new IllegalStateException();
	}
}
