/*
 * Reads a collection of codec-described objects element by element, and writes one back out.
 * Reading runs startValue, then handleNested once per child element, then endValue. startValue
 * makes an empty collection, each child adds one element, and endValue passes the filled
 * collection to the consumer. Writing takes the collection from the supplier and writes each
 * non-null element through its own ObjectHandler.
 */
package com.xk72.serialization.handlers;

import com.xk72.serialization.Codec;
import com.xk72.serialization.CollectionFactory;
import com.xk72.serialization.Handler;
import com.xk72.serialization.ReadContext;
import com.xk72.serialization.SerializationException;
import com.xk72.serialization.SerializationOptions;
import com.xk72.serialization.Writer2;
import com.xk72.serialization.binding.Context;

import java.util.Collection;
import java.util.Collections;
import java.util.function.Consumer;
import java.util.function.Supplier;

import org.eclipse.jdt.annotation.NonNullByDefault;
import org.eclipse.jdt.annotation.Nullable;

@NonNullByDefault
public final class CollectionHandler<@Nullable E, M, C extends Collection<E>> extends ContainerHandler {
	final Codec<E,M> elementCodec;
	private final CollectionFactory<E,C> collectionFactory;
	private final Supplier<@Nullable C> collectionSupplier;
	private final Consumer<@Nullable C> collectionConsumer;
	/**
	 * Collection being filled during a read. It is set in startValue and cleared in endValue, so
	 * handleNested only works between those two calls.
	 */
	private @Nullable C collection;

	public CollectionHandler(String name, Codec<E, M> elementCodec, CollectionFactory<E, C> collectionFactory, Supplier<@Nullable C> supplier, Consumer<@Nullable C> consumer, SerializationOptions options) {
		super(name, options);
		this.elementCodec = elementCodec;
		this.collectionFactory = collectionFactory;
		this.collectionSupplier = supplier;
		this.collectionConsumer = consumer;
	}

	@Override public final @Nullable Object getValue() {
		return collectionSupplier.get();
	}

	@Override public
		final void startValue(String name, ReadContext readContext)
	{
		// The factory is given an empty list as its starting contents, so each read begins with a
		// new, empty collection.
		collection = collectionFactory.apply(Collections.emptyList());
	}

	@Override public
		final Handler handleNested(String name, ReadContext readContext)
	{
		final @Nullable Collection<E> collection = this.collection;
		if (collection == null)
			throw new IllegalStateException("handleNested called before handleStart");
		// A child named "null" stands for a null element. The null is added at once, keeping
		// element order, and an ActionOwner handles the child's own content.
		if ("null".equals(name)) {
			collection.add(null);
			return new ActionOwner(childOptions(options));
		} else {
			// Any other child is read by the element codec into a fresh container and Context. The
			// returned handler receives that container together with the collection being filled.
			final M containerType = elementCodec.createContainer();
			final Context entryBuilder = new Context(readContext);
			elementCodec.readObject(entryBuilder, name, containerType, readContext);
			return new CollectionElementHandler(this, entryBuilder, childOptions(options), collection, containerType);
		}
	}

	@Override public
		final void endValue(String name, Object value, ReadContext readContext)
	{
		// The consumer receives the collection, then the field is cleared so that a later
		// handleNested without startValue throws.
		collectionConsumer.accept(collection);
		collection = null;
	}

	@Override public
		final void writeValue(String name, Writer2 writer, ReadContext readContext) throws SerializationException
	{
		final @Nullable Collection<E> collection = collectionSupplier.get();
		if (collection == null) {
			writer.writeNull(name);
		} else {
			writer.startCollection(name);
			for (final E instance : collection) {
				if (instance == null) {
					writer.writeNullElement();
				} else {
					final String nestedName = elementCodec.nameOf(instance);
					// The consumer is null because writing only reads through the supplier. The
					// lambda captures the current element, so each element gets its own handler.
					final Handler handler = new ObjectHandler<>(nestedName, elementCodec, () -> instance, null, childOptions(options));
					handler.writeValue(nestedName, writer, readContext);
				}
			}
			writer.endCollection();
		}
	}
}
