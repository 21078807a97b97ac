/*
 * Reads or writes the nested elements of a value by looking up each element's name in a
 * HandlerRegistry and delegating to the handler found there. It keeps no state of its own, so
 * start and end do nothing and getValue is null. Reading an unknown name raises a
 * SerializationException, while writing one raises an IllegalStateException.
 */
package com.xk72.serialization.collection.handlers;

import com.xk72.serialization.ElementHandler;
import com.xk72.serialization.ElementWriter;
import com.xk72.serialization.HandlerRegistry;
import com.xk72.serialization.Options;
import com.xk72.serialization.SerializationContext;
import com.xk72.serialization.SerializationException;

import org.eclipse.jdt.annotation.NonNullByDefault;
import org.eclipse.jdt.annotation.Nullable;

/**
 * Delegates each nested element to the handler registered under its name.
 */
@NonNullByDefault
public class RegistryHandler implements ElementHandler {

	private final HandlerRegistry registry;
	private final Options context;

	public RegistryHandler(
			final HandlerRegistry handlerRegistry,
			final Options options) {
		this.registry = handlerRegistry;
		this.context = options;
	}

	@Override
	public final @Nullable Object getValue() {
		// Values live in the registered handlers, so this wrapper has none to report.
		return null;
	}

	@Override
	public final Options getContext() {
		return this.context;
	}

	@Override
	public final void start(final String name, final SerializationContext serializationContext) {
	}

	@Override
	public final ElementHandler startChild(final String name, final SerializationContext serializationContext) throws SerializationException {
		// The registry is the only source of child handlers; a name it does not know cannot be
		// read.
		final ElementHandler handler = this.registry.getHandler(name);
		if (handler != null) {
			return handler;
		} else {
			throw new SerializationException("Unsupported nested element \"" + name + "\"");
		}
	}

	@Override
	public void end(final String name, final Object value, final SerializationContext serializationContext) {
	}

	@Override
	public final void write(final String name, final ElementWriter writer, final SerializationContext serializationContext) throws SerializationException {
		// Writing uses this element's own name to look up the handler, not the names of its
		// children.
		final ElementHandler handler = this.registry.getHandler(name);
		if (handler != null) {
			handler.write(name, writer, serializationContext);
		} else {
			throw new IllegalStateException("Unsupported element \"" + name + "\"");
		}
	}

}
