/*
 * Reads and writes a Java array of values handled by one Converter2. While reading, beginElement
 * opens a fresh list, each child is either a null marker or an element named after the converter
 * that a PrimitiveHandler parses into that list, and endElement copies the list into a typed array
 * for the consumer. Writing takes the array from the supplier and emits one converted value, or a
 * null, per entry.
 */
package com.xk72.serialization.collection.handlers;

import com.xk72.serialization.ElementHandler;
import com.xk72.serialization.ElementWriter;
import com.xk72.serialization.Options;
import com.xk72.serialization.SerializationContext;
import com.xk72.serialization.SerializationException;

import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Set;
import java.util.function.Consumer;
import java.util.function.Supplier;

import org.eclipse.jdt.annotation.NonNull;
import org.eclipse.jdt.annotation.Nullable;

public final class ArrayNode<E> extends ContainerNode
{

	private final @NonNull com.xk72.serialization.Converter2<E> valueSerializer;
	private final Supplier<E[]> arraySupplier;
	private final Consumer<E[]> valueConsumer;
	
	private @Nullable Collection<E> collected;
	private @Nullable String elementName;

	public ArrayNode(final @NonNull String name, final @NonNull com.xk72.serialization.Converter2<E> valueSerializer, final @Nullable Supplier<E[]> arraySupplier, final @Nullable Consumer<E[]> valueConsumer, final @NonNull Options options)
	{
		super(name, options);
		this.valueSerializer = valueSerializer;
		// Without a supplier or consumer, getRequired and setRequired are used, so the node fails
		// with IllegalStateException only when the array is first read or stored.
		this.arraySupplier = arraySupplier != null ? arraySupplier : this::getRequired;
		this.valueConsumer = valueConsumer != null ? valueConsumer : this::setRequired;
	}

	@Override
	public final @Nullable Object getValue()
	{
		return arraySupplier.get();
	}

	@Override
	public final void beginElement(final @NonNull String name, final @NonNull SerializationContext serializer)
	{
		// Children must carry the converter's name, for example "int" for IntegerSerializer;
		// childElement rejects any other name except "null".
		this.elementName = valueSerializer.getName();
		this.collected = new ArrayList<>();
	}

	@Override
	public final @NonNull ElementHandler childElement(final @NonNull String name, final @NonNull SerializationContext serializer) throws SerializationException
	{
		if ("null".equals(name))
		{
			// Null entries are accepted only when the options allow null, and the null is appended
			// to the list at once.
			if (!options.isNullAllowed())
				throw new SerializationException("Cannot deserialize a null value into array: " + name);
			this.collected.add(null);
			return new NullNode(copyOptions(options));
		}
		else if (!name.equals(elementName))
			throw new IllegalStateException("Unexpected element \"" + name + "\" in primitive collection of " + valueSerializer.getType().getName());
		else
			return new PrimitiveHandler<E>(name, valueSerializer, null, collected::add, copyOptions(options));
	}

	@SuppressWarnings("unchecked")
	@Override
	public final void endElement(final @NonNull String namespace, final @NonNull Object value, final @NonNull SerializationContext serializer)
	{
		// Array.newInstance gives an array of the converter's exact type, for example Integer[] of
		// the list's size, so the cast to E[] holds; the list is dropped afterwards.
		valueConsumer.accept(collected.toArray((E[]) Array.newInstance(valueSerializer.getType(), collected.size())));
		collected = null;
	}

	@SuppressWarnings("unchecked")
	@Override
	public final void writeElement(final @NonNull String name, final @NonNull ElementWriter writer, final @NonNull SerializationContext context) throws SerializationException
	{
		final E[] values = arraySupplier.get(); 
		
		// A missing array is written as a null element rather than an empty one.
		if (values == null)
			writer.writeNullElement(name);
		else
		{
			final Set<Class<?>> types = writer.getOutputTypes();
			this.elementName = valueSerializer.getName();
			
			writer.startElement(name);
			for (E value : values)
			{
				if (value != null)
					writer.writeValue(elementName, valueSerializer.convertTo(value, types));
				else
					writer.writeNull();
			}
			writer.endElement();
		}
	}

}
