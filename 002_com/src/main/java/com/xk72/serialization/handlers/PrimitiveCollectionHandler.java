/*
 * Reads and writes a collection of primitive-supported elements. startValue gets an empty
 * collection from the factory. Each child named after the element type is parsed by a
 * PrimitiveValueHandler that adds straight into that collection. "null" children add a null unless
 * the options require non-null elements, and endValue hands the collection to the consumer.
 * Writing serializes each non-null element with the writer's seen-objects set and uses
 * writeNullElement for nulls.
 */
package com.xk72.serialization.handlers;

import com.xk72.serialization.CollectionFactory;
import com.xk72.serialization.Handler;
import com.xk72.serialization.PrimitiveSupport;
import com.xk72.serialization.ReadContext;
import com.xk72.serialization.SerializationException;
import com.xk72.serialization.SerializationOptions;
import com.xk72.serialization.Writer2;

import java.util.Collection;
import java.util.Collections;
import java.util.Set;
import java.util.function.Consumer;
import java.util.function.Supplier;

import org.eclipse.jdt.annotation.NonNull;
import org.eclipse.jdt.annotation.Nullable;

public final class PrimitiveCollectionHandler<E,C extends Collection<E>> extends ContainerHandler {
	private final @NonNull PrimitiveSupport<E> elementType;
	private final @NonNull CollectionFactory<E, C> collectionFactory;
	private final @NonNull Supplier<C> collectionSupplier;
	private final @NonNull Consumer<C> collectionConsumer;
	/**
	 * Collection filled by the current read; set in startValue and cleared in endValue.
	 */
	private @Nullable C collection;
	private @Nullable String elementName;

	public PrimitiveCollectionHandler(@NonNull String name, @NonNull PrimitiveSupport<E> elementType, @NonNull CollectionFactory<E, C> collectionFactory, @Nullable Supplier<C> supplier, @Nullable Consumer<C> consumer, @NonNull SerializationOptions options) {
		super(name, options);
		this.elementType = elementType;
		this.collectionFactory = collectionFactory;
		// Missing accessors become methods that throw with this handler's name, so a handler
		// lacking a getter or setter fails only when the missing side is used.
		this.collectionSupplier = supplier != null ? supplier : this::unsetGetter;
		this.collectionConsumer = consumer != null ? consumer : this::unsetSetter;
	}

	@Override public final @Nullable Object getValue() {
		return collectionSupplier.get();
	}

	@Override public final void startValue(@NonNull String name, @NonNull ReadContext readContext) {
		elementName = elementType.getName();
		// An empty list as starting contents gives every read a new, empty collection.
		collection = collectionFactory.apply(Collections.emptyList());
	}

	@Override public final @NonNull Handler handleNested(@NonNull String name, @NonNull ReadContext readContext) throws SerializationException {
		if ("null".equals(name)) {
			if (options.isContainsNonNull())
				throw new SerializationException("Cannot deserialize a null value into non-null collection of " + elementType.getType().getName());
			collection.add(null);
			return new ActionOwner(childOptions(options));
		} else if (name.equals(elementName)) {
			// Elements are added in arrival order through collection::add, which is bound to the
			// collection created in startValue.
			return new PrimitiveValueHandler<>(name, elementType, null, collection::add, childOptions(options));
		} else {
			throw new SerializationException("Unexpected element \"" + name + "\" in primitive collection of " + elementType.getType().getName());
		}
	}

	@Override public final void endValue(String name, Object value, ReadContext readContext) {
		collectionConsumer.accept(collection);
		collection = null;
	}

	@SuppressWarnings("unchecked")
	@Override public final void writeValue(String name, Writer2 writer, ReadContext readContext) throws SerializationException {
		final @Nullable Collection<E> collection = collectionSupplier.get();
		if (collection == null) {
			writer.writeNull(name);
		} else {
			final Set<Object> seen = writer.seenObjects();
			// Set here as well, since writeValue can run without startValue.
			elementName = elementType.getName();
			writer.startCollection(name);
			for (final E instance : collection) {
				if (instance != null)
					writer.writeValue(elementName, elementType.serialize(instance, seen));
				else
					writer.writeNullElement();
			}
			writer.endCollection();
		}
	}
}
