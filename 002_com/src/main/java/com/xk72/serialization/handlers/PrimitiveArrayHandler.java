/*
 * Reads an array of primitive-supported elements and writes it out again. startValue opens a list.
 * Each child named after the element type is parsed by a PrimitiveValueHandler that appends to the
 * list, and "null" children add a null. endValue copies the list into an array of the element type
 * for the consumer. Writing serializes each non-null element with the writer's seen-objects set
 * and marks nulls with writeNullElement.
 */
package com.xk72.serialization.handlers;

import com.xk72.serialization.Handler;
import com.xk72.serialization.PrimitiveSupport;
import com.xk72.serialization.ReadContext;
import com.xk72.serialization.SerializationException;
import com.xk72.serialization.SerializationOptions;
import com.xk72.serialization.Writer2;

import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Set;
import java.util.function.Consumer;
import java.util.function.Supplier;

import org.eclipse.jdt.annotation.NonNull;
import org.eclipse.jdt.annotation.Nullable;

public final class PrimitiveArrayHandler<E> extends ContainerHandler {
	private final @NonNull PrimitiveSupport<E> elementType;
	private final Supplier<E[]> supplier;
	private final Consumer<E[]> consumer;
	/**
	 * Buffer for the read in progress; its order becomes the array's order.
	 */
	private @Nullable Collection<E> elements;
	private @Nullable String elementName;

	public PrimitiveArrayHandler(@NonNull String name, @NonNull PrimitiveSupport<E> elementType, @Nullable Supplier<E[]> supplier, @Nullable Consumer<E[]> consumer, @NonNull SerializationOptions options) {
		super(name, options);
		this.elementType = elementType;
		this.supplier = supplier != null ? supplier : this::unsetGetter;
		this.consumer = consumer != null ? consumer : this::unsetSetter;
	}

	@Override public final @Nullable Object getValue() {
		return supplier.get();
	}

	@Override public final void startValue(@NonNull String name, @NonNull ReadContext readContext) {
		// Element children must carry the name the element type reports; any other name except
		// "null" raises a SerializationException.
		elementName = elementType.getName();
		elements = new ArrayList<>();
	}

	@Override public final @NonNull Handler handleNested(@NonNull String name, @NonNull ReadContext readContext) throws SerializationException {
		if ("null".equals(name)) {
			// With the contains-non-null option, a null element is rejected instead of stored.
			if (options.isContainsNonNull())
				throw new SerializationException("Cannot deserialize a null value into array: " + name);
			elements.add(null);
			return new ActionOwner(childOptions(options));
		} else if (name.equals(elementName)) {
			return new PrimitiveValueHandler<>(name, elementType, null, elements::add, childOptions(options));
		} else {
			throw new SerializationException("Unexpected element \"" + name + "\" in primitive array of " + elementType.getType().getName());
		}
	}

	@SuppressWarnings("unchecked")
	@Override public final void endValue(@NonNull String name, @NonNull Object value, @NonNull ReadContext readContext) {
		// Array.newInstance gives the array the element type's class rather than Object and sizes
		// it to the list, so three read elements make a length-three array.
		consumer.accept(elements.toArray((E[])Array.newInstance(elementType.getType(), elements.size())));
		elements = null;
	}

	@Override public final void writeValue(@NonNull String name, @NonNull Writer2 writer, @NonNull ReadContext readContext) throws SerializationException {
		final @Nullable E[] array = supplier.get();
		if (array == null) {
			writer.writeNull(name);
		} else {
			final Set<Object> seen = writer.seenObjects();
			// Set here as well, since writing may happen without a preceding startValue.
			elementName = elementType.getName();
			writer.startCollection(name);
			for (final E instance : array) {
				if (instance != null)
					writer.writeValue(elementName, elementType.serialize(instance, seen));
				else
					writer.writeNullElement();
			}
			writer.endCollection();
		}
	}
}
