/*
 * Gathers the handlers that read and write one object's properties. Each add method builds a
 * handler for one property name, resolving primitive types through the ReadContext, and stores it
 * by name in insertion order. The element's own content can instead go to a single content
 * handler, set by addValue or by selectHandler. addValue refuses to run once any handler exists,
 * and selectHandler only accepts a configuration with exactly one named handler. Callers dispatch
 * nested values through getHandler or getHandlers and element content through getContentHandler.
 */
package com.xk72.serialization.impl;

import com.xk72.serialization.Codec;
import com.xk72.serialization.CollectionFactory;
import com.xk72.serialization.Handler;
import com.xk72.serialization.HandlerSink;
import com.xk72.serialization.MapSupport;
import com.xk72.serialization.ObjectSink;
import com.xk72.serialization.PrimitiveSupport;
import com.xk72.serialization.ReadContext;
import com.xk72.serialization.SerializationOptions;
import com.xk72.serialization.ValueConverter;
import com.xk72.serialization.handlers.CollectionHandler;
import com.xk72.serialization.impl.handlers.MapHandler;
import com.xk72.serialization.handlers.ObjectHandler;
import com.xk72.serialization.impl.handlers.ObjectMapHandler;
import com.xk72.serialization.impl.handlers.ObjectWithTypesHandler;
import com.xk72.serialization.handlers.PrimitiveArrayHandler;
import com.xk72.serialization.handlers.PrimitiveCollectionHandler;
import com.xk72.serialization.handlers.PrimitiveValueHandler;
import com.xk72.serialization.impl.primitives.EnumSupport;

import java.util.Arrays;
import java.util.Base64;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Optional;
import java.util.function.Consumer;
import java.util.function.Supplier;
import java.util.stream.Stream;

import lombok.Getter;

import org.eclipse.jdt.annotation.NonNull;
import org.eclipse.jdt.annotation.Nullable;

/**
 * Collects the handlers configured for the properties of an object
 */
public final class HandlerConfiguration implements ObjectSink, HandlerSink {
  private final ReadContext context;
  
  /**
   * LinkedHashMap keeps properties in the order they were added; adding an existing name again
   * replaces its handler in place.
   */
  private Map<String, Handler> handlers = new LinkedHashMap<>();
  /**
   * Handler for the element's own content rather than a named property; it stays null until
   * addValue or selectHandler sets it.
   */
  @Getter
  private Handler contentHandler;

  public HandlerConfiguration(ReadContext context) {
    this.context = context;
  }

  @Override
  public final void selectHandler(String name) {
    // The name must be registered and be the only handler. With {"a"}, selecting "a" makes it the
    // content handler; with {"a", "b"} it throws IllegalStateException; selecting "c" throws
    // IllegalArgumentException. The chosen handler also stays in the handlers map.
    final Handler handler = handlers.get(name);
    if (handler == null) {
      throw new IllegalArgumentException("Handler not found: " + name);
    } else {
      if (handlers.size() > 1) {
        throw new IllegalStateException("More than one handler found when setting content handler");
      }
      this.contentHandler = handler;
    }
  }

  @Override
  public final <T> @NonNull SerializationOptions addValue(@NonNull Class<@NonNull T> type, @Nullable Supplier<T> supplier,
                                                          @Nullable Consumer<T> consumer) {
    // value() must be the sole handler, so it fails if a content handler was already chosen or any
    // named property exists.
    if (this.contentHandler != null) {
      throw new IllegalStateException("A content handler is already set; value() cannot coexist with another content handler");
    }
    if (!handlers.isEmpty()) {
      throw new IllegalStateException("value() cannot coexist with other handlers in the same configuration");
    }
    
    SerializationOptions options = new SerializationOptions();
    // The handler always gets the fixed name "value"; an enum type without registered support
    // still resolves through findPrimitive's fallback.
    this.contentHandler = new PrimitiveValueHandler<>("value", findPrimitive(type), supplier, consumer, options);
    return options;
  }

  @Override
  public final <T> @NonNull SerializationOptions addPrimitive(@NonNull String name, @NonNull Class<@NonNull T> type,
                                                        @Nullable Supplier<T> supplier, @Nullable Consumer<T> consumer) {
    // Each call makes fresh options that the handler holds and the caller can still adjust through
    // the returned reference.
    final SerializationOptions options = new SerializationOptions();
    handlers.put(name, new PrimitiveValueHandler<>(name, findPrimitive(type), supplier, consumer, options));
    return options;
  }

  @Override
  public final <E, C extends Collection<E>> @NonNull SerializationOptions addCollection(@NonNull String name,
                                                                                       @NonNull Class<@NonNull E> elementType,
                                                                                       @NonNull CollectionFactory<E, C> factory,
                                                                                       @Nullable Supplier<C> supplier,
                                                                                       @Nullable Consumer<C> consumer) {
    SerializationOptions options = new SerializationOptions();
    handlers.put(name, new PrimitiveCollectionHandler<>(name, findPrimitive(elementType), factory, supplier, consumer, options));
    return options;
  }

  @Override
  public final @NonNull SerializationOptions addBytes(@NonNull String name,
                                                      @Nullable Supplier<byte[]> supplier,
                                                      @Nullable Consumer<byte[]> consumer) {
    // Bytes travel as Base64 text through the String primitive, so {1, 2, 3} becomes "AQID" and
    // decodes back. A null array maps to null text and null text maps to a null array. A null
    // supplier or consumer stays null instead of being wrapped.
    Supplier<String> serializedSupplier = supplier == null ? null : () -> Optional.ofNullable(supplier.get())
      .map(b64 -> Base64.getEncoder().encodeToString(b64))
      .orElse(null);
    Consumer<String> serializedConsumer = consumer == null ? null : (b64) -> {
      if (b64 == null) {
        consumer.accept(null);
      } else {
        consumer.accept(Base64.getDecoder().decode(b64));
      }
    };
    return addPrimitive(name, String.class, serializedSupplier, serializedConsumer);
  }

  @Override
  public final @NonNull SerializationOptions addIntArray(@NonNull String name, @Nullable Supplier<int[]> supplier, @Nullable Consumer<int[]> consumer) {
    // The int array is boxed element by element into Integer[] for PrimitiveArrayHandler, so {4,
    // 5} becomes Integer[]{4, 5}, and it is unboxed on the way back. Null stays null in both
    // directions.
    Supplier<Integer[]> supplier1 = supplier == null ? null : () -> Optional.ofNullable(supplier.get())
      .map(xs -> Arrays.stream(xs).mapToObj(Integer::valueOf).toArray(Integer[]::new))
      .orElse(null);
    Consumer<Integer[]> consumer1 = consumer == null ? null : (Integer[] b64) -> {
      if (b64 == null) {
        consumer.accept(null);
      } else {
        consumer.accept(Stream.of(b64).mapToInt(Integer::intValue).toArray());
      }
    };
    final SerializationOptions options = new SerializationOptions();
    handlers.put(name, new PrimitiveArrayHandler<>(name, findPrimitive(Integer.class), supplier1, consumer1, options));
    // Elements boxed from an int array can never be null, so the options are marked as holding
    // only non-null elements.
    return options.setContainsNonNull();
  }

  @Override
  public final <E, C extends Collection<E>> @NonNull SerializationOptions addObjectCollection(@NonNull String name,
                                                                                @NonNull Supplier<Codec<E, ?>> elementCodecSupplier,
                                                                                @NonNull CollectionFactory<E, C> factory,
                                                                                @Nullable Supplier<C> supplier,
                                                                                @Nullable Consumer<C> consumer) {
    SerializationOptions options = new SerializationOptions();
    // The codec supplier is called once, here, when the property is added, not on each read or
    // write.
    handlers.put(name, new CollectionHandler<>(name, elementCodecSupplier.get(), factory, supplier, consumer, options));
    return options;
  }

  @Override
  public final <@Nullable T, @NonNull M> @NonNull SerializationOptions addObject(@NonNull String name,
                                             @NonNull Supplier<? extends ValueConverter<T, M>> converterSupplier,
                                             @Nullable Supplier<T> supplier,
                                             @Nullable Consumer<T> consumer) {
    final SerializationOptions options = new SerializationOptions();
    // The converter is likewise obtained once, at registration time.
    handlers.put(name, new ObjectHandler<>(name, converterSupplier.get(), supplier, consumer, options));
    return options;
  }

  @Override
  public final <K, V> @NonNull SerializationOptions addMap(@NonNull String name,
                                          @NonNull Class<@NonNull K> keyType,
                                          @NonNull Class<@NonNull V> valueType,
                                          @NonNull MapSupport<K, V> mapSupport, @Nullable Supplier<Map<K, V>> supplier,
                                          @Nullable Consumer<Map<K, V>> consumer) {
    final SerializationOptions options = new SerializationOptions();
    // Key and value types must each resolve to a registered primitive or be an enum; otherwise
    // adding the map fails with IllegalArgumentException.
    handlers.put(name, new MapHandler<>(name, findPrimitive(keyType), findPrimitive(valueType), mapSupport, supplier, consumer, options));
    return options;
  }

  @Override
  public final <K, V, M> @NonNull SerializationOptions addObjectMap(@NonNull String name,
                                                    @NonNull Class<@NonNull K> keyType,
                                                    @NonNull Supplier<Codec<V, M>> valueCodecSupplier,
                                                    @NonNull MapSupport<K, V> mapSupport,
                                                    @Nullable Supplier<Map<K, V>> supplier,
                                                    @Nullable Consumer<Map<K, V>> consumer) {
    final SerializationOptions options = new SerializationOptions();
    // Keys go through a primitive support, while values go through the supplied codec, which is
    // fetched once at this point.
    handlers.put(name, new ObjectMapHandler<>(name, findPrimitive(keyType), valueCodecSupplier.get(), mapSupport, supplier, consumer, options));
    return options;
  }

  @Override
  public final @Nullable Handler getHandler(@NonNull String name) {
    return handlers.get(name);
  }

  public final Map<String, Handler> getHandlers() {
    // This is a read-only view backed by the live map, so handlers added later still show through
    // it.
    return Collections.unmodifiableMap(handlers);
  }

  @Override
  public final <K, V> @NonNull SerializationOptions addObjectWithTypes(@NonNull String name,
                                                      @NonNull Class<@NonNull K> keyType,
                                                      @Nullable Class<?> @Nullable [] types,
                                                      @Nullable Class<?> @Nullable [] additionalTypes,
                                                      @NonNull MapSupport<K, V> mapSupport,
                                                      @Nullable Supplier<Map<K, V>> supplier,
                                                      @Nullable Consumer<Map<K, V>> consumer) {
    final SerializationOptions options = new SerializationOptions();
    // A null types array becomes an empty set, and repeated classes collapse into one entry.
    handlers.put(name, new ObjectWithTypesHandler<>(name, findPrimitive(keyType),
      types != null ? new HashSet<>(Arrays.asList(types)) : Collections.emptySet(),
      additionalTypes != null ? new HashSet<>(Arrays.asList(additionalTypes)) : Collections.emptySet(),
      mapSupport, supplier, consumer, options));
    return options;
  }

  /**
   * Looks up the exact class in the context. If nothing is registered, an enum class gets a new
   * EnumSupport on each call, and any other class fails with IllegalArgumentException naming the
   * type.
   */
  private <T> @NonNull PrimitiveSupport<T> findPrimitive(@NonNull Class<@NonNull T> type) {
    PrimitiveSupport<T> result;
    if ((result = context.getPrimitiveByType(type)) == null) {
      if (type.isEnum()) {
        return new EnumSupport<>(type);
      }
      throw new IllegalArgumentException("No primitive support found for type " + type.getName());
    }
    return result;
  }
}
