/*
 * Reads and writes a property whose value is built from a model of type M through a Converter.
 * start creates the model and binds its reader into a SerializationBuilder. If that builder has a
 * content handler, start, startChild and end are all delegated to it. Otherwise each child is
 * matched by name against the builder's handlers, and end converts the model into the value given
 * to the consumer. write binds a writer for the supplied value and writes either the content
 * handler or each non-transient property that differs from a default instance.
 */
package com.xk72.serialization.collection.handlers;

import com.xk72.serialization.Converter;
import com.xk72.serialization.ElementHandler;
import com.xk72.serialization.ElementWriter;
import com.xk72.serialization.Options;
import com.xk72.serialization.SerializationContext;
import com.xk72.serialization.SerializationException;
import com.xk72.serialization.builder.SerializationBuilder;

import java.util.Map;
import java.util.Objects;
import java.util.function.Consumer;
import java.util.function.Supplier;

import org.eclipse.jdt.annotation.NonNull;
import org.eclipse.jdt.annotation.NonNullByDefault;
import org.eclipse.jdt.annotation.Nullable;

/**
 * An Element Handler that handles {@link Converter} instances of type T.
 *
 */
@NonNullByDefault
public final class PropertyHandler<@Nullable T, @NonNull M> extends Node2 {

	private final Converter<T,M> support;
	private final Supplier<T> supplier;
	private final Consumer<T> consumer;

	private @Nullable M model;
	private @Nullable SerializationBuilder propertyMap;
	private @Nullable NullNode nullMarker;

	/**
	 *
	 * @param name the name of the property
	 * @param support the support that will provide the support model
	 * @param getter the supplier of the value to write
	 * @param setter the consumer that will consume the value read
	 * @param options additional options to control behaviour
	 */
	public PropertyHandler(
			final String name,
			final Converter<T,M> support,
			final @Nullable Supplier<T> getter,
			final @Nullable Consumer<T> setter,
			final Options options) {
		super(name, options);
		this.support = support;
		this.supplier = getter != null ? getter : this::fallbackGet;
		this.consumer = setter != null ? setter : this::fallbackSet;
	}

	@Override
	public final @Nullable Object getValue() {
		return this.supplier.get();
	}

	@Override
	public final void start(
			final String name,
			final SerializationContext context) {
		// A fresh model and builder are made for each element, and the model is filled by the
		// handlers that bindReader registers.
		this.model = this.support.createModel();
		this.propertyMap = new SerializationBuilder(context);
		this.support.bindReader(this.propertyMap, name, this.model, context);
		this.nullMarker = null;
		// A content handler takes over the whole element, so its start must run now to match the
		// startChild and end calls that are forwarded to it later.
		if (this.propertyMap.getContentHandler() != null) {
			this.propertyMap.getContentHandler().start(name, context);
		}
	}

	@Override
	public final ElementHandler startChild(
			final String name,
			final SerializationContext context) throws SerializationException {
		final ElementHandler handler;
		// Children are resolved in order: the content handler, then a "null" marker, then a
		// handler bound under the child's name, and finally an unknown name.
		if (this.propertyMap.getContentHandler() != null) {
			return this.propertyMap.getContentHandler().startChild(name, context);
		} else if ("null".equals(name)) {
			return this.nullMarker = new NullNode(this.options);
		} else if ((handler = this.propertyMap.getHandler(name)) != null) {
			return handler;
		} else {
			// Unknown names fail only when the context asks for it; otherwise a NoopNode consumes
			// the element so that reading can continue.
			if (context.isFailOnUnknown()) {
				throw new SerializationException.UnknownObjectPropertyException("Unknown element \"" + name + "\" in \"" + this.name + "\" with support \"" + this.support.getClass().getName() + "\"");
			} else {
				return new NoopNode(name, this.options);
			}
		}
	}

	@Override
	public final void end(
			final String name,
			final Object value,
			final SerializationContext context) throws SerializationException {
		// The content handler's end runs first so that the model is complete before it is
		// converted below.
		if (this.propertyMap.getContentHandler() != null) {
			this.propertyMap.getContentHandler().end(name, value, context);
		}
		final NullNode nullMarker;
		if ((nullMarker = this.nullMarker) != null) {
			// A flagged null marker gives the consumer null and skips converting the model.
			if (nullMarker.getFlag()) {
				this.consumer.accept(null);
				return;
			} else {
				this.nullMarker = null;
			}
		}
		this.consumer.accept(this.support.toValue(this.model));
		// The model is dropped after conversion so that the next start begins from a new one.
		this.model = null;
	}

	@Override
	public final void write(
			final String name,
			final ElementWriter writer,
			final SerializationContext context) throws SerializationException {
		final T value;
		if ((value = this.supplier.get()) != null) {
			final SerializationBuilder propertyMap = new SerializationBuilder(context);
			// Handlers are bound to the actual value here, unlike reading, which binds to a model.
			this.support.bindWriter(propertyMap, name, value, context);
			if (propertyMap.getContentHandler() != null) {
				propertyMap.getContentHandler().write(name, writer, context);
			} else {
				// handlers bound to a default instance, used to skip properties left at their default value
				final SerializationBuilder defaultMap = new SerializationBuilder(context);
				// A second binding over a freshly created model gives the default value of each
				// property for comparison.
				this.support.bindWriter(defaultMap, name, this.support.toValue(this.support.createModel()), context);
				writer.startObject(name);
				for (final Map.Entry<String, ElementHandler> entry: propertyMap.getHandlers().entrySet()) {
					final String propertyName = entry.getKey();
					final ElementHandler handler = entry.getValue();
					// Transient properties are never written.
					if (!handler.getContext().isTransient()) {
						// A property equal to its default is omitted unless marked always-write;
						// for example, a default of 0 and a value of 0 write nothing, while a
						// value of 5 is written.
						if (!handler.getContext().isAlwaysWrite() && Objects.equals(defaultMap.getHandler(propertyName).getValue(), handler.getValue())) {
							continue;
						} else {
							handler.write(propertyName, writer, context);
						}
					}
				}
				writer.endObject();
			}
		} else {
			writer.writeNull(name);
		}
	}

}
