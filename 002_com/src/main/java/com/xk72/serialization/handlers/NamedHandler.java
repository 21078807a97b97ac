/*
 * Holds the element name and options that every handler here shares. It also supplies throwing
 * accessors for handlers built without a getter or setter.
 */
package com.xk72.serialization.handlers;

import com.xk72.serialization.Handler;
import com.xk72.serialization.SerializationOptions;

import org.eclipse.jdt.annotation.NonNull;

public abstract class NamedHandler implements Handler {
	protected final @NonNull String name;
	protected final @NonNull SerializationOptions options;
	public NamedHandler(@NonNull String name, @NonNull SerializationOptions options) {
		this.name = name;
		this.options = options;
	}

	@Override public @NonNull SerializationOptions getOptions() {
		return options;
	}

	/**
	 * Generic, so a method reference to it fits any Supplier<T>. It fails with the handler's name
	 * instead of returning a value.
	 */
	protected <T> T unsetGetter() {
		throw new IllegalStateException("Getter for \"" + name + "\" was null");
	}

	protected <T> void unsetSetter(T value) {
		throw new IllegalStateException("Setter for \"" + name + "\" was null");
	}
}
