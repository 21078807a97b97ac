/*
 * Reads and writes a collection of simple values, each converted by one Converter2. When reading,
 * start creates an empty collection from the factory and caches the element name, startChild
 * appends each element or null to it, and end hands the collection to the consumer and clears it.
 * The calls must therefore come in that order. When writing, the collection is pulled from the
 * supplier and emitted as a list of converted values, with null entries written as null items.
 */
package com.xk72.serialization.collection.handlers;

import com.xk72.serialization.CollectionFactory;
import com.xk72.serialization.Converter2;
import com.xk72.serialization.ElementHandler;
import com.xk72.serialization.ElementWriter;
import com.xk72.serialization.Options;
import com.xk72.serialization.SerializationContext;
import com.xk72.serialization.SerializationException;

import java.util.Collection;
import java.util.Collections;
import java.util.Set;
import java.util.function.Consumer;
import java.util.function.Supplier;

import org.eclipse.jdt.annotation.NonNull;
import org.eclipse.jdt.annotation.Nullable;

public final class PrimitiveCollectionHandler<E, C extends Collection<E>> extends ContainerNode {

	private final @NonNull Converter2<E> elementType;
	private final @NonNull CollectionFactory<E, C> collectionFactory;
	private final @NonNull Supplier<C> supplier;
	private final @NonNull Consumer<C> consumer;

	private @Nullable C collection;
	private @Nullable String elementName;

	public PrimitiveCollectionHandler(
			final @NonNull String name,
			final @NonNull Converter2<E> elementType,
			final @NonNull CollectionFactory<E, C> collectionFactory,
			final @Nullable Supplier<C> supplier,
			final @Nullable Consumer<C> consumer,
			final @NonNull Options options) {

		super(name, options);

		this.elementType = elementType;
		this.collectionFactory = collectionFactory;
		// When no supplier or consumer is given, the base type's fallback accessors are used
		// instead.
		this.supplier = supplier != null ? supplier : this::fallbackGet;
		this.consumer = consumer != null ? consumer : this::fallbackSet;

	}

	@Override
	public final @Nullable Object getValue() {
		return this.supplier.get();
	}

	@Override
	public final void start(
			final @NonNull String name,
			final @NonNull SerializationContext context) {

		this.elementName = this.elementType.getElementName();
		this.collection = this.collectionFactory.apply(Collections.emptyList());

	}

	@Override
	public final @NonNull ElementHandler startChild(
			final @NonNull String name,
			final @NonNull SerializationContext context) throws SerializationException {

		// A child named "null" stands for a null element, which is refused when the options mark
		// the collection as not-null.
		if ("null".equals(name)) {

			if (this.options.isNotNull()) {
				throw new SerializationException("");
			} else {

				this.collection.add(null);

				return new NullNode(PrimitiveCollectionHandler.copyOptions(this.options));

			}

		} else if (name.equals(this.elementName)) {

			// The method reference binds to the collection created in start, so each parsed
			// element is appended in document order.
			return new PrimitiveHandler<>(
					name,
					this.elementType,
					null,
					this.collection::add,
					PrimitiveCollectionHandler.copyOptions(this.options));

		} else {
			// Any other child name is an error; the message names the converter's Java type to
			// help locate the bad input.
			throw new SerializationException("Unexpected element \"" + name + "\" in primitive collection of " + this.elementType.getType().getName());
		}

	}

	@Override
	public final void end(
			final String name,
			final Object value,
			final SerializationContext context) {

		this.consumer.accept(this.collection);
		// Clearing the field means this handler keeps no reference to a collection it has already
		// handed to the consumer.
		this.collection = null;

	}

	@Override
	public final void write(
			final String name,
			final ElementWriter writer,
			final SerializationContext context) throws SerializationException {

		Collection<E> collection;
		// A null collection produces a single null element rather than an empty list.
		if ((collection = this.supplier.get()) == null) {
			writer.writeNull(name);
			return;
		}

		// The writer's reference set is passed to every serialize call, so all elements of one
		// write share it.
		Set<Object> references = writer.getReferences();
		// The element name is read again here because write can run without a preceding start.
		this.elementName = this.elementType.getElementName();

		writer.startList(name);

		for (Object element : collection) {

			if ((element) != null) {

				Object elementObject = this.elementType.serialize((E)element, references);
				writer.writeValue(this.elementName, elementObject);

			} else {

				// Null entries are written as null items so that the remaining elements keep their
				// positions.
				writer.writeNullItem();
			}

		}

		writer.endList();

	}

}
