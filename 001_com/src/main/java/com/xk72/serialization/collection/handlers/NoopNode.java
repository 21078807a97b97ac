/*
 * Ignores an element and everything inside it: childElement returns this same instance, so nested
 * elements at any depth land here too, while beginning and ending do nothing, getValue is null and
 * writeElement writes nothing.
 */
package com.xk72.serialization.collection.handlers;

import com.xk72.serialization.ElementHandler;
import com.xk72.serialization.ElementWriter;
import com.xk72.serialization.Options;
import com.xk72.serialization.SerializationContext;

import org.eclipse.jdt.annotation.Nullable;

public final class NoopNode extends Node2
{

	public NoopNode(final String name, final Options options)
	{
		super(name, options);
	}

	@Override
	public final @Nullable Object getValue()
	{
		return null;
	}

	@Override
	public final void beginElement(final String namespace, final SerializationContext serializer)
	{
	}

	@Override
	public final ElementHandler childElement(final String childName, final SerializationContext serializer)
	{
		// Reusing this instance for every child means no state is kept per nested element.
		return this;
	}

	@Override
	public final void endElement(final String namespace, final Object value, final SerializationContext serializer)
	{
	}

	@Override
	public final void writeElement(final String name, ElementWriter writer, final SerializationContext context)
	{
	}

	@Override
	public final Options stopReading()
	{
		return this.options;
	}

}
