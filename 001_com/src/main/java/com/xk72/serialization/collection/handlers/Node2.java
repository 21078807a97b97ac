/*
 * Base for element handlers, holding the element name and the options that stopReading returns.
 * getRequired and setRequired always throw IllegalStateException naming the element, so subclasses
 * can pass them as method references where no getter or setter was given.
 */
package com.xk72.serialization.collection.handlers;

import com.xk72.serialization.ElementHandler;
import com.xk72.serialization.Options;

import org.eclipse.jdt.annotation.NonNull;

public abstract class Node2 implements ElementHandler
{
	protected final @NonNull String name;
	protected final @NonNull Options options;
	
	public Node2(final @NonNull String name, final @NonNull Options options)
	{
		this.name = name;
		this.options = options;
	}

	@Override
	public @NonNull Options stopReading()
	{
		return options;
	}

	protected <T> T getRequired()
	{
		throw new IllegalStateException("Getter for \"" + name + "\" was null");
	}

	protected <T> void setRequired(T value)
	{
		throw new IllegalStateException("Setter for \"" + name + "\" was null");
	}
}
