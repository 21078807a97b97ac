/*
 * Reads and writes one primitive-supported value. The value text arrives in endValue and is
 * deserialized for the consumer. If a nested "null" element was seen and its ActionOwner reports a
 * null value, the consumer gets null instead. Writing serializes the supplier's value with the
 * writer's seen-objects set, or writes null.
 */
package com.xk72.serialization.handlers;

import com.xk72.serialization.Handler;
import com.xk72.serialization.PrimitiveSupport;
import com.xk72.serialization.ReadContext;
import com.xk72.serialization.SerializationException;
import com.xk72.serialization.SerializationOptions;
import com.xk72.serialization.Writer2;

import java.util.Set;
import java.util.function.Consumer;
import java.util.function.Supplier;

import org.eclipse.jdt.annotation.NonNull;
import org.eclipse.jdt.annotation.Nullable;

public final class PrimitiveValueHandler<T> extends NamedHandler {
	private final @NonNull PrimitiveSupport<T> elementType;
	private final @NonNull Supplier<T> supplier;
	private final @NonNull Consumer<T> consumer;
	/**
	 * Marker for a nested "null" element in the current read; startValue clears it.
	 */
	private @Nullable ActionOwner nullHandler;

	public PrimitiveValueHandler(@NonNull String name, @NonNull PrimitiveSupport<T> elementType, @Nullable Supplier<T> supplier, @Nullable Consumer<T> consumer, @NonNull SerializationOptions options) {
		super(name, options);
		this.elementType = elementType;
		this.supplier = supplier != null ? supplier : this::unsetGetter;
		this.consumer = consumer != null ? consumer : this::unsetSetter;
	}

	@Override public final @Nullable Object getValue() {
		return supplier.get();
	}

	@Override public final void startValue(@NonNull String name, @NonNull ReadContext readContext) {
		nullHandler = null;
	}

	@Override public final @NonNull Handler handleNested(@NonNull String name, @NonNull ReadContext readContext) {
		// The only child a primitive accepts is "null"; any other name raises an
		// IllegalStateException.
		if ("null".equals(name))
			return nullHandler = new ActionOwner(options);
		else
			throw new IllegalStateException("Shouldn't be any nested elements in primitive \"" + this.name + "\" but found \"" + name + "\"");
	}

	@Override public final void endValue(@NonNull String name, @NonNull Object value, @NonNull ReadContext readContext) throws SerializationException {
		if (nullHandler != null) {
			// A "null" child that does not report a null value is dropped, and the content is
			// parsed normally.
			if (nullHandler.isNullValue()) {
				consumer.accept(null);
				return;
			}
			nullHandler = null;
		}
		consumer.accept(elementType.deserialize(value));
	}

	@Override public final void writeValue(@NonNull String name, @NonNull Writer2 writer, @NonNull ReadContext readContext) throws SerializationException {
		final @Nullable T instance = supplier.get();
		if (instance != null) {
			final @NonNull Set<Object> seenObjects = writer.seenObjects();
			final Object serialized = this.elementType.serialize(instance, seenObjects);
			// The asAttribute option tells the writer how to place the serialized value.
			writer.writeValue(name, serialized, options.isAsAttribute());
		} else {
			writer.writeNull(name);
		}
	}
}
