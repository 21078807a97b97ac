package com.xk72.serialization.collection.handlers;

import com.xk72.serialization.CollectionFactory;
import com.xk72.serialization.ElementHandler;
import com.xk72.serialization.ElementWriter;
import com.xk72.serialization.Options;
import com.xk72.serialization.SerializationContext;
import com.xk72.serialization.SerializationException;
import com.xk72.serialization.ValueNode;
import com.xk72.serialization.builder.SerializationBuilder;

import java.util.Collection;
import java.util.Collections;
import java.util.function.Consumer;
import java.util.function.Supplier;

import org.eclipse.jdt.annotation.NonNullByDefault;
import org.eclipse.jdt.annotation.Nullable;

/**
 * Handles a collection whose elements are read through a {@link ValueNode}
 * into a model of type M.
 */
@NonNullByDefault
public final class CollectionObjectHandler<@Nullable E,M, C extends Collection<E>> extends ContainerNode {

	private final CollectionFactory<E, C> collectionFactory;
	private final Supplier<@Nullable C> supplier;
	private final Consumer<@Nullable C> consumer;

	final ValueNode<E, M> handler;
	private @Nullable C collection;

	/**
	 *
	 * @param name the name of the collection
	 * @param handler the support for the type of the elements in the collection
	 * @param collectionFactory the support for generating instances of the Collection (must be of Collection concrete type C)
	 * @param supplier the supplier that will provide the instance of the Collection
	 * @param consumer the consumer that will consume the instance of the Collection
	 * @param options additional options to control behaviour
	 */
	public CollectionObjectHandler(
			final String name,
			final ValueNode<E, M> handler,
			final CollectionFactory<E, C> collectionFactory,
			final Supplier<@Nullable C> supplier,
			final Consumer<@Nullable C> consumer,
			final Options options) {
		super(name, options);
		this.handler = handler;
		this.collectionFactory = collectionFactory;
		this.supplier = supplier;
		this.consumer = consumer;
	}

	@Override
	public final @Nullable Object getValue() {
		return this.supplier.get();
	}

	@Override
	public final void start(final String name, final SerializationContext context) {
		// Each read fills a new empty collection from the factory.
		this.collection = this.collectionFactory.apply(Collections.emptyList());
	}

	@Override
	public final ElementHandler startChild(
			final String name,
			final SerializationContext context) {
		// Calling this before start(), or after end(), fails here, because there is no collection
		// to fill.
		if (this.collection == null) {
			throw new IllegalStateException("result cannot be null");
		}
		// Null elements are accepted here without checking the isNotNull option.
		if ("null".equals(name)) {
			this.collection.add(null);
			return new NullNode(copyOptions(this.options));
		} else {
			// Any child name other than "null" is read as an element. Each element gets its own
			// model and builder, and the collection is passed along so the element node can store
			// the finished value.
			final M model = this.handler.createModel();
			final SerializationBuilder builder = new SerializationBuilder(context);
			this.handler.bindReader(builder, name, model, context);
			return new CollectionElementNode(this, builder, copyOptions(this.options), this.collection, model);
		}
	}

	@Override
	public final void end(
			final String name,
			final Object value,
			final SerializationContext context) {
		// The collection is handed to the consumer and the reference is cleared for the next read.
		this.consumer.accept(this.collection);
		this.collection = null;
	}

	@Override
	public final void write(
			final String name,
			final ElementWriter writer,
			final SerializationContext context) throws SerializationException {
		@Nullable Object obj;
		if ((obj = this.supplier.get()) == null) {
			writer.writeNull(name);
		} else {
			// This is an unchecked cast: the supplier's value is assumed to be a Collection of E.
			final Collection<E> l = (Collection<E>) obj;
			writer.startList(name);
			for (final E element: l) {
				if (element == null) {
					writer.writeNullItem();
				} else {
					// Each non-null element is written through a throwaway PropertyHandler that
					// supplies only that element and has no consumer. The element's own rules for
					// transient and default properties therefore apply to it.
					final String elementName = this.handler.getDefaultElementName();
					final Node2 elementHandler =
							new PropertyHandler<>(elementName, this.handler, () -> element, null, copyOptions(this.options));
					elementHandler.write(elementName, writer, context);
				}
			}
			writer.endList();
		}
	}

}
