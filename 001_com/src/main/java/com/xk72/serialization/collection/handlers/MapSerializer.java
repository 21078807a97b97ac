package com.xk72.serialization.collection.handlers;

import com.xk72.serialization.Converter2;
import com.xk72.serialization.ElementHandler;
import com.xk72.serialization.ElementWriter;
import com.xk72.serialization.MapFactory;
import com.xk72.serialization.Options;
import com.xk72.serialization.SerializationContext;

import java.util.Collections;
import java.util.Map;
import java.util.function.Consumer;
import java.util.function.Supplier;

import org.eclipse.jdt.annotation.NonNullByDefault;
import org.eclipse.jdt.annotation.Nullable;

/**
 * A map whose keys and values are both converted through a Converter2. It is written as a list of
 * "entry" objects, using the element names those converters give.
 */
@NonNullByDefault
public final class MapSerializer<K,V> extends ContainerNode {

	final Converter2<K> keyType;
	final Converter2<V> valueType;

	private final MapFactory<K, V> mapAdapter;
	private final Supplier<Map<K, V>> supplier;
	private final Consumer<Map<K, V>> consumer;

	@Nullable Map<K,V> map;
	@Nullable String keyName;
	@Nullable String valueName;
	private MapEntryHandler2 entryHandler;

	/**
	 *
	 * @param name the name of the map
	 * @param keyType the support for the type of the keys in the map
	 * @param valueType the support for the type of the values in the map
	 * @param mapAdapter the support for generating instances of the map
	 * @param supplier the supplier that will provide the instance of the Map
	 * @param consumer the consumer that will consume the instance of the Map
	 * @param options additional options to control behaviour
	 */
	public MapSerializer(
			final String name,
			final Converter2<K> keyType,
			final Converter2<V> valueType,
			final MapFactory<K, V> mapAdapter,
			final Supplier<Map<K, V>> supplier,
			final Consumer<Map<K, V>> consumer,
			final Options options) {
		super(name, options);
		this.keyType = keyType;
		this.valueType = valueType;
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
		// Each read starts a new empty map, fetches the key and value element names again, and
		// creates one entry handler that is shared by all entries.
		this.map = this.mapAdapter.apply(Collections.emptyMap());
		this.keyName = this.keyType.getElementName();
		this.valueName = this.valueType.getElementName();
		this.entryHandler = new MapEntryHandler2(this, this.options);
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
		this.consumer.accept(this.map);
		// The map is handed to the consumer and the reference is cleared for the next read.
		this.map = null;
	}

	@Override
	public final void write(
			final String name,
			final ElementWriter writer,
			final SerializationContext context) {
		@Nullable Object obj;
		if ((obj = this.supplier.get()) == null) {
			writer.writeNull(name);
		} else {
			final Map<?, ?> map = (Map<?, ?>) obj;
			final String keyElementName = this.keyType.getElementName();
			final String valueElementName = this.valueType.getElementName();
			writer.startList(name);
			for(final Map.Entry<?, ?> entry: map.entrySet()) {
				writer.startObject("entry");
				// Keys and values are given to writeValue unconverted. Null values go through
				// writeValue too, not writeNullItem.
				writer.writeValue(keyElementName, entry.getKey());
				writer.writeValue(valueElementName, entry.getValue());
				writer.endObject();
			}
			writer.endList();
		}
	}

}
