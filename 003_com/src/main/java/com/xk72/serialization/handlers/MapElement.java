/*
 * Reads and writes a map of simple keys and values as repeated "entry" elements, each holding a
 * key element and a value element. setAttribute starts an empty map from the transformer, records
 * the key and value element names, and creates one PrimitiveMapEntryHandler, which is given this
 * element. addChild returns that handler for every child. writeValue passes the finished map to
 * the consumer. writeElement emits each entry between lock and lockAll.
 */
package com.xk72.serialization.handlers;

import com.xk72.serialization.ConfigurableSettings;
import com.xk72.serialization.ElementHandler;
import com.xk72.serialization.MapTransformer;
import com.xk72.serialization.SerializationOptions;
import com.xk72.serialization.SerializationContext;
import com.xk72.serialization.TypeSupport;

import java.util.Collections;
import java.util.Map;
import java.util.Set;
import java.util.function.Consumer;
import java.util.function.Supplier;

import org.eclipse.jdt.annotation.NonNullByDefault;
import org.eclipse.jdt.annotation.Nullable;

@NonNullByDefault
public final class MapElement<K, V> extends ObjectHandler {
    final TypeSupport<K> keySerializer;
    final TypeSupport<V> valueSerializer;

    private final MapTransformer<K, V> schema;
    private final Supplier<Map<K, V>> mapSupplier;
    private final Consumer<Map<K, V>> mapConsumer;
    /**
     * Map filled during a read; null before setAttribute and after writeValue. It is
     * package-visible, as are keyName and valueName.
     */
    @Nullable Map<K, V> map;
    @Nullable String keyName;
    @Nullable String valueName;
    private PrimitiveMapEntryHandler entriesElement;

    public MapElement(String elementName, TypeSupport<K> keySerializer, TypeSupport<V> valueSerializer, MapTransformer<K, V> schema, Supplier<Map<K, V>> mapSupplier, Consumer<Map<K, V>> mapConsumer, SerializationOptions options) {
        super(elementName, options);
        this.keySerializer = keySerializer;
        this.valueSerializer = valueSerializer;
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
        this.valueName = this.valueSerializer.getName();

        // A single entry handler is created per read and reused for every child.
        this.entriesElement = new PrimitiveMapEntryHandler(this, this.context);
    }

    @Override
    public final ElementHandler addChild(String elementName, SerializationContext registry) {
        // The child's name is not checked here; whatever it is, the shared entry handler receives
        // it.
        return this.entriesElement;
    }


    @Override
    public final void writeValue(String elementName, Object elementValue, SerializationContext registry) {
        this.mapConsumer.accept(this.map);
        // Cleared so that the next read must begin with setAttribute.
        this.map = null;
    }

    @Override
    public final void writeElement(String elementName, ConfigurableSettings settings, SerializationContext registry) {
        Map map;
        if ((map = this.mapSupplier.get()) == null)
            settings.enable(elementName);
        else {
            // The names are recomputed locally instead of using the fields, so writing does not
            // need a prior setAttribute.
            String keyName = this.keySerializer.getName();
            String valueName = this.valueSerializer.getName();

            settings.lock(elementName);
            @SuppressWarnings("unchecked")
            Set<Map.Entry<K, V>> entries = map.entrySet();
            for (Map.Entry<K, V> entry : entries) {
                // Each entry is opened with disable("entry") and closed with disableAll. Keys and
                // values go to settings unconverted, whereas CollectionElement converts its items
                // first. For example, {"a"=1} gives disable("entry"), set(keyName, "a"),
                // set(valueName, 1), disableAll.
                settings.disable("entry");
                settings.set(keyName, entry.getKey());
                settings.set(valueName, entry.getValue());
                settings.disableAll();
            }
            settings.lockAll();
        }
    }
}
