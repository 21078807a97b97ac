/*
 * Base for the collection and array handlers that gives them one shared way to derive the options
 * for their child elements.
 */
package com.xk72.serialization.handlers;

import com.xk72.serialization.SerializationOptions;

import org.eclipse.jdt.annotation.NonNull;

public abstract class ContainerHandler extends NamedHandler {
	public ContainerHandler(@NonNull String name, @NonNull SerializationOptions options) {
		super(name, options);
	}

	/**
	 * Children inherit only the contains-non-null flag, which becomes their own non-null setting;
	 * every other option starts fresh.
	 */
	protected static @NonNull SerializationOptions childOptions(@NonNull SerializationOptions options) {
		final SerializationOptions result = new SerializationOptions();
		if (options.isContainsNonNull())
			result.setNonNull();
		return result;
	}
}
