package com.xk72.serialization.collection.handlers;

import com.xk72.serialization.Converter2;
import com.xk72.serialization.ElementHandler;
import com.xk72.serialization.ElementWriter;
import com.xk72.serialization.MapFactory;
import com.xk72.serialization.Options;
import com.xk72.serialization.SerializationContext;
import com.xk72.serialization.SerializationException;
import com.xk72.serialization.ValueNode;

import java.util.Collections;
import java.util.Map;
import java.util.function.Consumer;
import java.util.function.Supplier;

import org.eclipse.jdt.annotation.NonNullByDefault;
import org.eclipse.jdt.annotation.Nullable;

/**
 * A map whose keys are converted through a Converter2 and whose values are read through a
 * ValueNode. It is written as a list of "entry" objects, each holding the key followed by the
 * value.
 */
@NonNullByDefault
public final class MapHandler<K,V,M> extends ContainerNode {

	final Converter2<K> keyType;
	final ValueNode<V, M> valueNode;
	private final MapFactory<K, V> mapAdapter;
	private final Supplier<Map<K, V>> supplier;
	private final Consumer<Map<K, V>> consumer;

	@Nullable Map<K,V> map;
	@Nullable String keyName;
	private MapEntryHandler entryHandler;

	/**
	 *
	 * @param name the name of the map
	 * @param keyType the support for the type of the keys in the map
	 * @param valueNode the support for the type of the values in the map
	 * @param mapAdapter the support for generating instances of the map
	 * @param supplier the supplier that will provide the instance of the Map
	 * @param consumer the consumer that will consume the instance of the Map
	 * @param options additional options to control behaviour
	 */
	public MapHandler(
			final String name,
			final Converter2<K> keyType,
			final ValueNode<V, M> valueNode,
			final MapFactory<K, V> mapAdapter,
			final Supplier<Map<K, V>> supplier,
			final Consumer<Map<K, V>> consumer,
			final Options options) {
		super(name, options);
		this.keyType = keyType;
		this.valueNode = valueNode;
		this.mapAdapter = mapAdapter;
		this.supplier = supplier;
		this.consumer = consumer;
	}

	@Override
	public final @Nullable Object getValue() {
		return this.supplier.get();
	}

	@Override
	public final void start(final String name, final SerializationContext context) {
		// A new empty map and the key element name are set up for every read. One entry handler is
		// shared by all entries, and it resets its key in start().
		this.map = this.mapAdapter.apply(Collections.emptyMap());
		this.keyName = this.keyType.getElementName();
		this.entryHandler = new MapEntryHandler(this, this.options);
	}

	@Override
	public final ElementHandler startChild(
			final String name,
			final SerializationContext context) {
		// Every child goes to the same entry handler, whatever its name.
		return this.entryHandler;
	}

	@Override
	public final void end(
			final String name,
			final Object value,
			final SerializationContext context) {
		// The map is handed to the consumer and the reference is cleared for the next read.
		this.consumer.accept(this.map);
		this.map = null;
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
			final Map<?, ?> map = (Map<?, ?>) obj;
			final String keyElementName = this.keyType.getElementName();
			writer.startList(name);
			for(final Map.Entry<?, ?> entry: map.entrySet()) {
				writer.startObject("entry");
				// Keys are passed to writeValue as they are, without keyType.serialize.
				writer.writeValue(keyElementName, entry.getKey());
				final Object value = entry.getValue();
				if (value == null) {
					// A null value is written as a null item inside the entry object.
					writer.writeNullItem();
				} else {
					final String valueElementName = this.valueNode.getDefaultElementName();
					final Node2 elementHandler =
							new PropertyHandler<V,M>(valueElementName, this.valueNode, () -> (V) value, null, copyOptions(this.options));
					elementHandler.write(valueElementName, writer, context);
				}
				writer.endObject();
			}
			writer.endList();
		}
	}

}
