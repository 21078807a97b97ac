/*
 * Reads and writes a map with simple keys and values of varying types. Reading follows MapElement:
 * setAttribute starts an empty map and creates one MapEntryHandler, which addChild returns for
 * every child, and writeValue hands the map to the consumer. On a write, each value is handled by
 * its runtime class. A type known to registry.lookupByType is set under that type's name.
 * Otherwise registry.serializerByType supplies a serializer and the value is written as a nested
 * object through a temporary ObjectElement. A null value calls settings.clear().
 */
package com.xk72.serialization.handlers;

import com.xk72.serialization.ConfigurableSettings;
import com.xk72.serialization.ElementHandler;
import com.xk72.serialization.MapTransformer;
import com.xk72.serialization.SerializationException;
import com.xk72.serialization.SerializationOptions;
import com.xk72.serialization.ClassSerializer;
import com.xk72.serialization.SerializationContext;
import com.xk72.serialization.TypeSupport;

import java.util.Collections;
import java.util.Map;
import java.util.Set;
import java.util.function.Consumer;
import java.util.function.Supplier;

import org.eclipse.jdt.annotation.NonNull;
import org.eclipse.jdt.annotation.NonNullByDefault;
import org.eclipse.jdt.annotation.Nullable;

@NonNullByDefault
public final class TypedMapElement<@NonNull K, V> extends ObjectHandler {
    final TypeSupport<K> keySerializer;
    /**
     * The primitive and object value types a read entry may have; only stored here, for the entry
     * handler.
     */
    final Set<Class<?>> primitiveTypes;
    /**
     * Stored with primitiveTypes for the entry handler; nothing in this class reads them.
     */
    final Set<Class<?>> objectTypes;

    private final MapTransformer<K, V> schema;
    private final Supplier<Map<K, V>> mapSupplier;
    private final Consumer<Map<K, V>> mapConsumer;
    /**
     * Map filled during a read; null before setAttribute and after writeValue.
     */
    @Nullable Map<K, V> map;
    @Nullable String keyName;
    private MapEntryHandler entriesElement;

    public TypedMapElement(String elementName, TypeSupport<K> keySerializer, Set<Class<?>> primitiveTypes, Set<Class<?>> objectTypes, MapTransformer<K, V> schema, Supplier<Map<K, V>> mapSupplier, Consumer<Map<K, V>> mapConsumer, SerializationOptions options) {
        super(elementName, options);
        this.keySerializer = keySerializer;
        this.primitiveTypes = primitiveTypes;
        this.objectTypes = objectTypes;
        this.schema = schema;
        this.mapSupplier = mapSupplier;
        this.mapConsumer = mapConsumer;
    }

    @Override
    public final @Nullable Object getValue() {
        return this.mapSupplier.get();
    }

    /**
     * An object is being built.
     */
    @Override
    public final void setAttribute(String elementName, SerializationContext registry) {
        this.map = this.schema.apply(Collections.emptyMap());
        this.keyName = this.keySerializer.getName();

        // One entry handler per read, given this element so it can reach the package-visible map
        // and keyName.
        this.entriesElement = new MapEntryHandler(this, this.context);
    }

    @Override
    public final ElementHandler addChild(String elementName, SerializationContext registry) {
        // returning the entry element
        return this.entriesElement;
    }

    @Override
    public final void writeValue(String elementName, Object elementValue, SerializationContext registry) {
        this.mapConsumer.accept(this.map);
        this.map = null;
    }

    @Override
    public final void writeElement(String elementName, ConfigurableSettings settings, SerializationContext registry) throws SerializationException {
        Map map;
        if ((map = this.mapSupplier.get()) == null)
            settings.enable(elementName);
        else {
            String keyName = this.keySerializer.getName();

            @SuppressWarnings("unchecked") Set<Map.Entry<K, V>> entries = map.entrySet();
            settings.lock(elementName);
            for (Map.Entry<K, V> entry : entries) {
                // Each entry is bracketed by disable("entry") and disableAll, as in MapElement,
                // and its key is set unconverted.
                settings.disable("entry");
                settings.set(keyName, entry.getKey());

                Object value;
                if ((value = entry.getValue()) == null)
                    settings.clear();
                else {
                    Class<?> type = value.getClass();
                    TypeSupport typeSupport;
                    // Simple type support is tried first and a class serializer only if none is
                    // found; if neither exists, a SerializationException names the type and the
                    // map. For example, a value whose class has a TypeSupport named n is written
                    // as set(n, value).
                    if ((typeSupport = registry.lookupByType(type)) != null)
                        settings.set(typeSupport.getName(), value);
                    else {
                        @Nullable ClassSerializer serializer;
                        if ((serializer = registry.serializerByType(type)) == null)
                            throw new SerializationException("Cannot serialize an object of type \"" + type.getName() + "\" in map with name \"" + elementName + "\"");
                        // The element name comes from the serializer for this particular value, so
                        // objects in one map can be written under different names.
                        String name = serializer.getElementName(value);
                        // Make a new object element to wrap the value as if it were a fresh property value
                        ObjectElement element = new ObjectElement(name, serializer, ()-> value, null, deriveContext(this.context));
                        element.writeElement(name, settings, registry);
                    }
                }
                settings.disableAll();
            }
            settings.lockAll();
        }
    }
}
