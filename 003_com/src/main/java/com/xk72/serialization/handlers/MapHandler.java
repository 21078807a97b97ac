/*
 * Reads and writes a map member through a supplier and a consumer. setAttribute starts an empty
 * map from the transformer and records the key element name. It also creates one MapEntryElement,
 * given this handler, which addChild returns for every child, so entries are parsed into
 * pendingMap. writeValue hands the finished map to the consumer. When writing, each entry becomes
 * an "entry" element that holds the key and then the value.
 */
package com.xk72.serialization.handlers;

import com.xk72.serialization.ConfigurableSettings;
import com.xk72.serialization.ElementHandler;
import com.xk72.serialization.MapTransformer;
import com.xk72.serialization.SerializationException;
import com.xk72.serialization.SerializationOptions;
import com.xk72.serialization.SerializationContext;
import com.xk72.serialization.TypeSupport;
import com.xk72.serialization.TypedSupport;

import java.util.Collections;
import java.util.Iterator;
import java.util.Map;
import java.util.function.Consumer;
import java.util.function.Supplier;

import org.eclipse.jdt.annotation.NonNullByDefault;
import org.eclipse.jdt.annotation.Nullable;

@NonNullByDefault
public final class MapHandler<K, V, M> extends ObjectHandler {

  final TypeSupport<K> keyCodec;
  final TypedSupport<V, M> valueCodec;
  private final MapTransformer<K, V> mapFactory;
  private final Supplier<Map<K, V>> mapSupplier;
  private final Consumer<Map<K, V>> mapConsumer;
  @Nullable
  Map<K, V> pendingMap;
  @Nullable
  String keyName;
  private MapEntryElement childElement;

  public MapHandler(String name, TypeSupport<K> keyCodec, TypedSupport<V, M> valueCodec, MapTransformer<K, V> mapFactory, Supplier<Map<K, V>> mapSupplier, Consumer<Map<K, V>> mapConsumer, SerializationOptions options) {
    super(name, options);
    this.keyCodec = keyCodec;
    this.valueCodec = valueCodec;
    this.mapFactory = mapFactory;
    this.mapSupplier = mapSupplier;
    this.mapConsumer = mapConsumer;
  }

  @Override
  public final @Nullable Object getValue() {
    return this.mapSupplier.get();
  }

  @Override
  public final void setAttribute(String name, SerializationContext registry) {
    // Each start creates a new map and a new entry element, so nothing from an earlier read is
    // carried over.
    this.pendingMap = this.mapFactory.apply(Collections.emptyMap());
    this.keyName = this.keyCodec.getName();
    this.childElement = new MapEntryElement(this, this.context);
  }

  @Override
  public final ElementHandler addChild(String name, SerializationContext registry) {
    // Every child gets the same entry element, so the entry element must reset its own state for
    // each entry.
    return this.childElement;
  }

  @Override
  public final void writeValue(String name, Object content, SerializationContext registry) {
    this.mapConsumer.accept(this.pendingMap);
    // The map is cleared after the hand-off so the handler keeps no reference to the delivered
    // map.
    this.pendingMap = null;
  }

  @Override
  public final void writeElement(String name, ConfigurableSettings output, SerializationContext registry) throws SerializationException {
    Map map;
    // A null map is written as a single element marked null rather than as an empty wrapper.
    if ((map = this.mapSupplier.get()) == null) {
      output.enable(name);
    } else {
      String keyElementName = this.keyCodec.getName();
      output.lock(name);
      Iterator entries = map.entrySet().iterator();

      while (entries.hasNext()) {
        Map.Entry entry = (Map.Entry) entries.next();
        // With ValueWriter, disable opens an "entry" element and disableAll closes it, so each key
        // and value pair sits in its own entry.
        output.disable("entry");
        // The key is written under the key codec's name before the value, matching the key-first
        // order the entry reader expects.
        output.set(keyElementName, entry.getKey());
        Object value;
        if ((value = entry.getValue()) == null) {
          // A null value is written as an empty "null" element after the key.
          output.clear();
        } else {
          String elementName = this.valueCodec.getElementName((V) value);
          (new ObjectElement<V, M>(elementName, this.valueCodec, () -> (V) value, null, deriveContext(this.context)))
            .writeElement(elementName, output, registry);
        }

        output.disableAll();
      }

      output.lockAll();
    }
  }
}
