/*
 * Handles a null marker element named "null": writing emits writer.writeNull whatever name is
 * passed, and reading rejects any nested element. Its text content may change a flag, exposed by
 * getFlag, that is set when the element begins.
 */
package com.xk72.serialization.collection.handlers;

import com.xk72.serialization.ElementHandler;
import com.xk72.serialization.ElementWriter;
import com.xk72.serialization.Options;
import com.xk72.serialization.SerializationContext;
import com.xk72.serialization.SerializationException;

import org.eclipse.jdt.annotation.NonNullByDefault;
import org.eclipse.jdt.annotation.Nullable;

@NonNullByDefault
public final class NullNode extends Node2
{
	public NullNode(final Options options)
	{
		this("null", options);
	}
	
	/**
	 * Set true by beginElement and cleared only by the text "false".
	 */
	private boolean flag;
	
	private NullNode(final String name, final Options options)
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
		this.flag = true;
	}

	@Override
	public final ElementHandler childElement(final String childName, final SerializationContext serializer)
	{
		throw new IllegalStateException("No nested in null");
	}

	@Override
	public final void endElement(final String namespace, @Nullable Object value, final SerializationContext serializer) throws SerializationException
	{
		// Text is compared exactly: "false" clears the flag, whitespace-only or absent text leaves
		// it, and any other text, such as "0" or "False", throws SerializationException.
		if ("true".equals(value))
			flag = true;
		else if ("false".equals(value))
			flag = false;
		else if (value instanceof String)
		{
			if (!((String)value).trim().isEmpty())
				throw new SerializationException("Found unexpected content in null element: " + value);
		}
		else if (value != null)
			throw new SerializationException("Found unexpected content in null element: " + value);
	}

	@Override
	public final void writeElement(final String name, ElementWriter writer, final SerializationContext context)
	{
		writer.writeNull();
	}
	
	public final boolean getFlag()
	{
		return flag;
	}

}
