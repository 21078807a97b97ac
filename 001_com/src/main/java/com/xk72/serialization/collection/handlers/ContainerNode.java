package com.xk72.serialization.collection.handlers;

import com.xk72.serialization.Options;

import org.eclipse.jdt.annotation.NonNull;

/**
 * Base for nodes that create child handlers. Children get options from copyOptions rather than
 * sharing the parent's instance.
 */
public abstract class ContainerNode extends Node2
{

	public ContainerNode(@NonNull final String name, @NonNull final Options options)
	{
		super(name, options);
	}

	// Fresh options for a child element; only the null-allowed setting is carried over.
	protected static @NonNull Options copyOptions(@NonNull final Options options)
	{
		final Options newOptions = new Options();
		
		if (options.isNullAllowed())
			newOptions.allowNull();
		
		return newOptions;
	}
}
