/*
 * Collects the named element handlers for one serialized object. Each add method builds a handler
 * from a key, a converter and the caller's getter and setter lambdas. It stores the handler by key
 * in an insertion-ordered map and returns a new Options for the caller to adjust. Converters for
 * value, key and member types come from getSupport, which asks the SerializationContext first,
 * then falls back to enum handling, and otherwise fails. The map is exposed through getHandler and
 * getHandlers. setContentHandler is only valid once exactly one handler has been added.
 */
package com.xk72.serialization.builder;

import com.xk72.serialization.CollectionFactory;
import com.xk72.serialization.Converter;
import com.xk72.serialization.Converter2;
import com.xk72.serialization.ElementSupport;
import com.xk72.serialization.Options;
import com.xk72.serialization.SerializationContext;
import com.xk72.serialization.SerializationNode;
import com.xk72.serialization.ElementHandler;
import com.xk72.serialization.HandlerRegistry;
import com.xk72.serialization.MapAdapter;
import com.xk72.serialization.builder.primitive.EnumSerializer;
import com.xk72.serialization.collection.handlers.ArrayNode;
import com.xk72.serialization.builder.handlers.CollectionHandler;
import com.xk72.serialization.collection.handlers.CollectionObjectHandler;
import com.xk72.serialization.collection.handlers.MapHandler;
import com.xk72.serialization.collection.handlers.MapSerializer;
import com.xk72.serialization.collection.handlers.MapSerializer2;
import com.xk72.serialization.collection.handlers.PrimitiveHandler;
import com.xk72.serialization.collection.handlers.PropertyHandler;

import java.util.Arrays;
import java.util.Base64;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.Consumer;
import java.util.function.Supplier;
import java.util.stream.Stream;

import lombok.Getter;

import org.eclipse.jdt.annotation.NonNull;
import org.eclipse.jdt.annotation.Nullable;

public final class SerializationBuilder implements SerializationNode, HandlerRegistry {

    // Context used to look up primitive supports
    private final SerializationContext registry;

    // Registry of by-name handlers
    private Map<String, ElementHandler> handlersByName = new LinkedHashMap<>();

    // The handler used for this element content (if primitive)
    @Getter
    private ElementHandler contentHandler;

    /**
     * The context is only consulted by getSupport, at the moment a handler is added.
     */
    public SerializationBuilder(final SerializationContext registry) {
        this.registry = registry;
    }

    /**
     * Succeeds only when the key names the sole handler in the map. An unknown key is reported
     * first, so with two handlers an unknown key still gives "Handler not found" rather than the
     * state error.
     */
    @Override
    public final void setContentHandler(final String key) {
        final ElementHandler handler = handlersByName.get(key);
        if (handler == null) {
            throw new IllegalArgumentException("Handler not found: " + key);
        } else if (handlersByName.size() > 1) {
            throw new IllegalStateException("More than one handler found when setting content handler");
        } else {
            contentHandler = handler;
        }
    }

    /**
     * The converter is resolved before anything is stored, so an unsupported type throws
     * IllegalArgumentException and leaves the map unchanged. A null getter or setter is passed
     * through to the handler as is.
     */
    @Override
    public final <T> Options addValue(@NonNull final String key, @NonNull final Class<T> type, @Nullable final Supplier<T> getter, @Nullable final Consumer<T> setter) {
        final Options options = new Options();
        // Reusing a key replaces the earlier handler, and the LinkedHashMap keeps that key in its
        // original position.
        handlersByName.put(key, new PrimitiveHandler<>(key, getSupport(type), getter, setter, options));
        return options;
    }

    @Override
    public final <E, C extends Collection<E>> Options addCollection(
            @NonNull final String key,
            @NonNull final Class<E> memberType,
            @NonNull final CollectionFactory<E, C> collectionFactory,
            @Nullable final Supplier<C> getter,
            @Nullable final Consumer<C> setter) {
        final Options options = new Options();
        // Each member goes through the member type's primitive or enum converter, and the factory
        // provides the collection to fill.
        handlersByName.put(key, new CollectionHandler<>(key, getSupport(memberType), collectionFactory, getter, setter, options));
        return options;
    }

    /**
     * Stores bytes as a Base64 string so the String converter can be reused. For example, bytes
     * {1, 2, 3} are written as AQID and decoded back to the same three bytes on read.
     */
    @Override
    public final Options addByteArray(final @NonNull String key, final @Nullable Supplier<byte[]> getter, final @Nullable Consumer<byte[]> setter) {
        return this.addValue(
                key,
                String.class,
                (getter == null) ? null : (Supplier<String>) () -> {
                    final byte[] bytes = getter.get();
                    // A null array maps to a null string instead of being passed to the encoder.
                    return (bytes == null) ? null : Base64.getEncoder().encodeToString(bytes);
                },
                (setter == null) ? null : (Consumer<String>) (x) -> {
                    if (x == null) {
                        setter.accept(null);
                    } else {
                        // A string that is not valid Base64 makes the decoder throw
                        // IllegalArgumentException.
                        setter.accept(Base64.getDecoder().decode(x));
                    }
                });
    }

    /**
     * Boxes the primitive array to Integer[] in both directions so that each element can go
     * through the Integer converter. For example, {4, 7} becomes Integer[]{4, 7} on write and is
     * unboxed back to {4, 7} on read.
     */
    @Override
    public final Options addIntArray(@NonNull final String key, @Nullable final Supplier<int[]> getter, @Nullable final Consumer<int[]> setter) {
        final Supplier<Integer[]> boxedGetter = (getter == null) ? null : () -> {
            final int[] value = getter.get();
            return (value == null) ? null : Arrays.stream(value).mapToObj(Integer::valueOf).toArray(Integer[]::new);
        };
        final Consumer<Integer[]> boxedSetter = (setter == null) ? null : (x) -> {
            if (x == null) {
                setter.accept(null);
            } else {
                // A null element in the boxed array throws NullPointerException during unboxing.
                setter.accept(Stream.of(x).mapToInt(Integer::intValue).toArray());
            }
        };
        final Options options = new Options();
        handlersByName.put(key, new ArrayNode<>(key, getSupport(Integer.class), boxedGetter, boxedSetter, options));
        // Unlike the other add methods, this returns the result of asArray() rather than the
        // Options instance as created.
        return options.asArray();
    }

    /**
     * The element-support supplier is called once, here, and the single support it returns is kept
     * by the handler.
     */
    @Override
    public final <E, C extends Collection<E>> Options addCustomCollection(
            @NonNull final String key,
            @NonNull final Supplier<ElementSupport<E, ?>> elementSupport,
            @NonNull final CollectionFactory<E, C> collectionFactory,
            @Nullable final Supplier<C> getter,
            @Nullable final Consumer<C> setter) {
        final Options options = new Options();
        handlersByName.put(key, new CollectionObjectHandler<>(key, elementSupport.get(), collectionFactory, getter, setter, options));
        return options;
    }

    @Override
    public final <K, V> Options addMap(
            @NonNull final String key,
            @NonNull final Class<K> keyType,
            @NonNull final Class<V> valueType,
            @NonNull final MapAdapter<K, V> mapAdapter,
            @Nullable final Supplier<Map<K, V>> getter,
            @Nullable final Consumer<Map<K, V>> setter) {
        final Options options = new Options();
        // Key and value converters both come from getSupport, so both types need primitive or enum
        // support.
        handlersByName.put(key, new MapSerializer<>(key, getSupport(keyType), getSupport(valueType), mapAdapter, getter, setter, options));
        return options;
    }

    @Override
    public final <K, V, M> Options addCustomMap(
            @NonNull final String key,
            @NonNull final Class<K> keyType,
            @NonNull final Supplier<ElementSupport<V, M>> valueType,
            @NonNull final MapAdapter<K, V> mapAdapter,
            @Nullable final Supplier<Map<K, V>> getter,
            @Nullable final Consumer<Map<K, V>> setter) {
        final Options options = new Options();
        // Only the key type goes through getSupport. The value support comes from the supplier,
        // which is called once at registration.
        handlersByName.put(key, new MapHandler<>(key, getSupport(keyType), valueType.get(), mapAdapter, getter, setter, options));
        return options;
    }

    @Override
    public final @Nullable ElementHandler getHandler(@NonNull final String key) {
        // Null when no handler has been added under the key.
        return handlersByName.get(key);
    }

    /**
     * Returns a read-only view that wraps the live map rather than a copy, so handlers added later
     * show up in it.
     */
    public final Map<String, ElementHandler> getHandlers() {
        return Collections.unmodifiableMap(handlersByName);
    }

    @Override
    public final <K, V> Options addPolymorphic(
            @NonNull final String key,
            @NonNull final Class<K> keyType,
            @Nullable final Class<?>[] allowedKeys,
            @Nullable final Class<?>[] allowedTypes,
            @NonNull final MapAdapter<K, V> mapAdapter,
            @Nullable final Supplier<Map<K, V>> getter,
            @Nullable final Consumer<Map<K, V>> setter) {
        final Options options = new Options();
        // A null array of allowed keys or allowed types becomes an empty set, and any duplicate
        // classes collapse into one set entry.
        handlersByName.put(key, new MapSerializer2<>(
                key, getSupport(keyType),
                (allowedKeys != null) ? new HashSet<>(Arrays.asList(allowedKeys)) : Collections.emptySet(),
                (allowedTypes != null) ? new HashSet<>(Arrays.asList(allowedTypes)) : Collections.emptySet(),
                mapAdapter, getter, setter, options));
        return options;
    }

    @Override
    public final <T, M> Options addObject(
            @NonNull final String key,
            @NonNull final Supplier<? extends Converter<T, M>> converter,
            @Nullable final Supplier<T> getter,
            @Nullable final Consumer<T> setter) {
        final Options options = new Options();
        // The converter supplier is called once at registration, and its result is shared by every
        // use of this handler.
        handlersByName.put(key, new PropertyHandler<>(key, converter.get(), getter, setter, options));
        return options;
    }

    /**
     * Looks up the exact Class in the context first. If nothing is registered and the type is an
     * enum, a new EnumSerializer is created on each call. Any other type throws
     * IllegalArgumentException.
     */
    private <T> @NonNull Converter2<T> getSupport(@NonNull final Class<T> type) {
        final Converter2<T> support = registry.getPrimitiveByType(type);
        if (support != null) {
            return support;
        } else if (type.isEnum()) {
            return new EnumSerializer<>(type);
        } else {
            throw new IllegalArgumentException("No primitive support found for type " + type.getName());
        }
    }

}
