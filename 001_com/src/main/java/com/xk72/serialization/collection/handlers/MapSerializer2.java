/*
 * Serializes a map and reads one back. Writing emits a container holding one entry element per map
 * entry. Each entry has its key written through the key converter. Its value goes through a
 * converter for the value's runtime class or, failing that, through a type serializer wrapped in a
 * PropertyHandler. Reading runs start, then startChild for each entry, then end: start builds an
 * empty map from the factory and one MapEntryNode used for every entry, and end hands the filled
 * map to the consumer and drops it. getValue reads through the supplier, not currentMap.
 */
package com.xk72.serialization.collection.handlers;

import com.xk72.serialization.Converter2;
import com.xk72.serialization.ElementHandler;
import com.xk72.serialization.ElementWriter;
import com.xk72.serialization.MapFactory;
import com.xk72.serialization.Options;
import com.xk72.serialization.SerializationContext;
import com.xk72.serialization.SerializationException;
import com.xk72.serialization.TypeSerializer;

import java.util.Collections;
import java.util.Map;
import java.util.Set;
import java.util.function.Consumer;
import java.util.function.Supplier;

import org.eclipse.jdt.annotation.NonNull;
import org.eclipse.jdt.annotation.NonNullByDefault;
import org.eclipse.jdt.annotation.Nullable;

@NonNullByDefault
public final class MapSerializer2<@NonNull K,V> extends ContainerNode {
	final Converter2<K> keySerializer;
	final Set<Class<?>> keyTypes;
	final Set<Class<?>> valueTypes;
	
	private final MapFactory<K,V> mapFactory;
	private final Supplier<Map<K,V>> mapSupplier;
	private final Consumer<Map<K,V>> mapConsumer;
	
	/**
	 * Holds the map being filled between start and end; it is null again once end has run.
	 */
	@Nullable Map<K,V> currentMap;
	@Nullable String entryName;
	
	private MapEntryNode entryNode;
	
	public MapSerializer2(String mapName, Converter2<K> keySerializer, Set<Class<?>> keyTypes, Set<Class<?>> valueTypes, MapFactory<K,V> mapFactory, Supplier<Map<K,V>> mapSupplier, Consumer<Map<K,V>> mapConsumer, Options options) {
		super(mapName, options);
		this.keySerializer = keySerializer;
		this.keyTypes = keyTypes;
		this.valueTypes = valueTypes;
		this.mapFactory = mapFactory;
		this.mapSupplier = mapSupplier;
		this.mapConsumer = mapConsumer;
	}
	
	@Override
	public final @Nullable Object getValue() {
		return mapSupplier.get();
	}
	
	@Override
	public final void start(String elementName, SerializationContext context) {
		// The factory is given an empty map as its source, so each read starts with no entries.
		currentMap = mapFactory.apply(Collections.<K,V>emptyMap());
		this.entryName = keySerializer.getName();
		this.entryNode = new MapEntryNode(this, options);
	}
	
	@Override
	public final ElementHandler startChild(String elementName, SerializationContext context) {
		// Every child is routed to the one entry node made in start, whatever its element name.
		return entryNode;
	}
	
	@Override
	public final void end(String elementName, Object value, SerializationContext context) {
		mapConsumer.accept(currentMap);
		currentMap = null;
	}
	
	@Override
	public final void write(String name, ElementWriter writer, SerializationContext context) throws SerializationException {
		final Map<K,V> map;
		// A null map is written as a null element rather than as an empty container.
		if ((map = mapSupplier.get()) == null) {
			writer.writeNullElement(name);
			return;
		}
		
		// Keys are written with the key converter
		final String keyName = keySerializer.getName();
		
		// Open container
		writer.openContainer(name);
		
		for (Map.Entry<K,V> entry : map.entrySet()) {
			// Open an entry element
			writer.openElement("entry");
			
			// Write the key
			writer.writeValue(keyName, entry.getKey());
			
			// Value needs a type specifier
			final Object value;
			// A null value is written as a bare null marker inside the entry, with no type
			// element.
			if ((value = entry.getValue()) == null) {
				writer.writeNull();
			}
			else {
				final Class<?> valueClass = value.getClass();
				final Converter2<?> valueConverter;
				
				// Try a primitive serializer
				if ((valueConverter = context.getConverter(valueClass)) != null) {
					writer.writeValue(valueConverter.getName(), value);
				}
				else {
					final @Nullable TypeSerializer<Object> typeSerializer;
					// A value with neither a converter nor a serializer aborts the whole write,
					// naming both the class and the map.
					if ((typeSerializer = context.getSerializer(valueClass)) == null) {
						throw new SerializationException("Cannot serialize an object of type \"" + valueClass.getName() +
							"\" in map with name \"" + name + "\"");
					}
					
					final String valueTypeName = typeSerializer.getName();
					// The value is captured in a supplier so the PropertyHandler writes just this
					// one value under the serializer's type name.
					new PropertyHandler<>(valueTypeName, typeSerializer, () -> value, null, copyOptions(options)).write(valueTypeName, writer, context);
				}
			}
			
			// Close the entry element
			writer.closeElement();
		}
		
		// Done writing
		writer.closeContainer();
	}
}
