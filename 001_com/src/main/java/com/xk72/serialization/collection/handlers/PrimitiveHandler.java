/*
 * Reads and writes one simple value converted by a Converter2. When reading, the element's text
 * arrives in end and is deserialized for the consumer, unless a "null" child marker with its flag
 * set was seen first. When writing, the supplied value is serialized with the writer's reference
 * set and written in the options' value format, or a null element is written instead.
 */
package com.xk72.serialization.collection.handlers;

import com.xk72.serialization.Converter2;
import com.xk72.serialization.ElementHandler;
import com.xk72.serialization.ElementWriter;
import com.xk72.serialization.Options;
import com.xk72.serialization.SerializationContext;
import com.xk72.serialization.SerializationException;

import java.util.Set;
import java.util.function.Consumer;
import java.util.function.Supplier;

import org.eclipse.jdt.annotation.NonNull;
import org.eclipse.jdt.annotation.Nullable;

public final class PrimitiveHandler<T> extends Node2 {

	private final @NonNull Converter2<T> elementType;
	private final @NonNull Supplier<T> supplier;
	private final @NonNull Consumer<T> consumer;

	private @Nullable NullNode nullElement;

	public PrimitiveHandler(
			final @NonNull String name,
			final @NonNull Converter2<T> elementType,
			final @Nullable Supplier<T> supplier,
			final @Nullable Consumer<T> consumer,
			final @NonNull Options options) {

		super(name, options);

		this.elementType = elementType;
		// Without an explicit supplier or consumer, the base type's required accessors are used.
		this.supplier = (supplier != null) ? supplier : this::getRequired;
		this.consumer = (consumer != null) ? consumer : this::setRequired;
	}

	@Override
	public final @Nullable Object getValue() {
		return this.supplier.get();
	}

	@Override
	public final void start(
			final @NonNull String name,
			final @NonNull SerializationContext context) {

		// Resetting the marker keeps one seen in a previous element from affecting this one.
		this.nullElement = null;

	}

	@Override
	public final @NonNull ElementHandler startChild(
			final @NonNull String name,
			final @NonNull SerializationContext context) {

		// A primitive element may contain only a null marker; the marker is kept so that end can
		// check its flag.
		if ("null".equals(name)) {
			return this.nullElement = new NullNode(this.options);
		} else {
			throw new IllegalStateException("Shouldn't be any nested elements in primitive \"" + this.name + "\" but found \"" + name + "\"");
		}

	}

	@Override
	public final void end(
			final @NonNull String name,
			final @NonNull Object value,
			final @NonNull SerializationContext context) throws SerializationException {

		NullNode nullElement;
		if ((nullElement = this.nullElement) != null) {
			// When the flag is set, the consumer receives null and the text is never deserialized;
			// otherwise the marker is dropped and normal conversion follows.
			if (nullElement.getFlag()) {
				this.consumer.accept(null);
				return;
			} else {
				this.nullElement = null;
			}
		}

		// The raw element value is handed to the converter, and its result goes straight to the
		// consumer.
		T node = this.elementType.deserialize(value);
		this.consumer.accept(node);

	}

	@Override
	public final void write(
			final @NonNull String name,
			final @NonNull ElementWriter writer,
			final @NonNull SerializationContext context) throws SerializationException {

		T value;
		if ((value = this.supplier.get()) != null) {
			@NonNull Set<Object> references = writer.getReferences();
			// The value format from the options tells the writer how to render the serialized
			// value.
			writer.writeFormattedValue(name, this.elementType.serialize(value, references), this.options.getValueFormat());
		} else {
			writer.writeNull(name);
		}

	}
}
