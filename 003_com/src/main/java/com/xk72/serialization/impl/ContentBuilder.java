/*
 * Collects the bindings a serializer declares for one element and turns each into an element
 * handler. Every bind method except bind() stores its handler under the given name in an
 * insertion-ordered map that findHandler and getHandlers read; bind() and beginScope instead set
 * the single content handler used when the element body is one value. Each bind method returns the
 * SerializationOptions held by the new handler, so chained setters on it configure that binding.
 */
package com.xk72.serialization.impl;

import com.xk72.serialization.CollectionFactory;
import com.xk72.serialization.ElementHandler;
import com.xk72.serialization.HandlerLookup;
import com.xk72.serialization.MapTransformer;
import com.xk72.serialization.ObjectSerializer;
import com.xk72.serialization.PropertyBinder;
import com.xk72.serialization.SerializationOptions;
import com.xk72.serialization.SerializationContext;
import com.xk72.serialization.TypeSupport;
import com.xk72.serialization.TypedSupport;
import com.xk72.serialization.handlers.CollectionElement;
import com.xk72.serialization.handlers.CollectionHandler;
import com.xk72.serialization.handlers.MapElement;
import com.xk72.serialization.handlers.MapHandler;
import com.xk72.serialization.handlers.ObjectElement;
import com.xk72.serialization.handlers.PrimitiveArrayHandler;
import com.xk72.serialization.handlers.PrimitiveHandler;
import com.xk72.serialization.handlers.TypedMapElement;
import com.xk72.serialization.types.simple.EnumSerializer;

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

public final class ContentBuilder implements PropertyBinder, HandlerLookup {

    private final SerializationContext context;

    /**
     * LinkedHashMap keeps handlers in bind order; binding a name again replaces its handler but
     * keeps the original position.
     */
    private Map<String, ElementHandler> handlers;

    /**
     * Null until bind() or beginScope sets it; once set, any later bind() call throws.
     */
    @Getter
    private ElementHandler contentHandler;

    public ContentBuilder(SerializationContext context) {
        this.handlers = new LinkedHashMap<>();
        this.context = context;
    }

    /**
     * The name is checked before the count, so an unknown name always fails with
     * IllegalArgumentException; a known name is accepted only when it is the sole handler, for
     * example after a single bindNamed call, and it stays in the map as well.
     */
    @Override
    public void beginScope(String subject) {
        var handler = handlers.get(subject);
        if (handler == null) {
            throw new IllegalArgumentException("Handler not found: " + subject);
        } else if (handlers.size() > 1) {
            throw new IllegalStateException("More than one handler found when setting content handler");
        } else {
            this.contentHandler = handler;
        }
    }

    /**
     * Must be the first and only binding: an earlier named binding or content handler makes it
     * throw, and once it has run any later bind() throws too. The handler it creates is not put in
     * the map.
     */
    @Override
    public <T> @NonNull SerializationOptions bind(@NonNull Class<@NonNull T> type, @Nullable Supplier<T> getter, @Nullable Consumer<T> setter) {
        if (contentHandler != null) {
            throw new IllegalStateException("A content handler is already set; value() cannot coexist with another content handler");
        } else if (!handlers.isEmpty()) {
            throw new IllegalStateException("value() cannot coexist with other handlers in the same configuration");
        }
        var options = new SerializationOptions();
        contentHandler = new PrimitiveHandler<>("value", getSupport(type), getter, setter, options);
        return options;
    }

    /**
     * Support is resolved before the put, so an unsupported non-enum type throws and leaves the
     * map unchanged.
     */
    @Override
    public <T> @NonNull SerializationOptions bindNamed(@NonNull String name, @NonNull Class<@NonNull T> type, @Nullable Supplier<T> getter, @Nullable Consumer<T> setter) {
        var options = new SerializationOptions();
        var handler = new PrimitiveHandler<>(name, getSupport(type), getter, setter, options);
        handlers.put(name, handler);
        return options;
    }

    @Override
    public <E, C extends Collection<E>> @NonNull SerializationOptions bindCollection(@NonNull String name, @NonNull Class<@NonNull E> type,
                                                                                     @NonNull CollectionFactory<E, C> factory,
                                                                                     @Nullable Supplier<C> getter,
                                                                                     @Nullable Consumer<C> setter) {
        var options = new SerializationOptions();
        handlers.put(name, new CollectionElement<>(name, getSupport(type), factory, getter, setter, options));
        return options;
    }

    /**
     * Carries the array as a Base64 string under String support, for example bytes {1, 2, 3} as
     * "AQID"; the lambdas reach getter and setter only when the handler calls them, and null
     * passes through unencoded in both directions.
     */
    @Override
    public @NonNull SerializationOptions bindBytes(@NonNull String name, @Nullable Supplier<byte[]> getter, @Nullable Consumer<byte[]> setter) {
        var bg = (Supplier<String>) () -> {
            var raw = getter.get();
            if (raw == null) {
                return null;
            }
            return Base64.getEncoder().encodeToString(raw);
        };
        var bs = (Consumer<String>) value -> {
            if (value == null) {
                setter.accept(null);
            } else {
                // Base64 decoding throws IllegalArgumentException for text that is not valid
                // Base64.
                setter.accept(Base64.getDecoder().decode(value));
            }
        };
        return bindNamed(name, String.class, bg, bs);
    }

    /**
     * Boxes the int[] for PrimitiveArrayHandler: {4, 7} is written as Integer[]{4, 7} and read
     * back by unboxing each element.
     */
    @Override
    public @NonNull SerializationOptions bindInts(@NonNull String name, @Nullable Supplier<int[]> getter, @Nullable Consumer<int[]> setter) {
        var bg = (Supplier<Integer[]>) () -> {
            var raw = getter.get();
            return raw == null ? null : Arrays.stream(raw).mapToObj(Integer::valueOf).toArray(Integer[]::new);
        };
        var bs = (Consumer<Integer[]>) value -> {
            if (value == null) {
                setter.accept(null);
            } else {
                setter.accept(Stream.of(value).mapToInt(Integer::intValue).toArray());
            }
        };
        var options = new SerializationOptions();
        handlers.put(name, new PrimitiveArrayHandler<>(name, getSupport(Integer.class), bg, bs, options));
        // Marked containsNonNull up front because the setter unboxes every element with intValue,
        // which cannot take a null entry.
        return options.setContainsNonNull();
    }

    @Override
    public <E, C extends Collection<E>> @NonNull SerializationOptions bindObjectCollection(@NonNull String name,
            @NonNull Supplier<@NonNull TypedSupport<E, ?>> supportSupplier, @NonNull CollectionFactory<E, C> factory,
            @Nullable Supplier<C> getter, @Nullable Consumer<C> setter) {
        var options = new SerializationOptions();
        // The support supplier is called once, here at bind time, not on each read or write; the
        // same holds for bindObject and bindMapOf.
        handlers.put(name, new CollectionHandler<>(name, supportSupplier.get(), factory, getter, setter, options));
        return options;
    }

    @Override
    public <@Nullable T, @NonNull M> @NonNull SerializationOptions bindObject(@NonNull String name,
            @NonNull Supplier<@NonNull ? extends ObjectSerializer<T, M>> supportSupplier, @Nullable Supplier<T> getter,
            @Nullable Consumer<T> setter) {
        var options = new SerializationOptions();
        handlers.put(name, new ObjectElement<>(name, supportSupplier.get(), getter, setter, options));
        return options;
    }

    /**
     * Key and value types both go through getSupport, so each needs a registered primitive support
     * or must be an enum.
     */
    @Override
    public <K, V> @NonNull SerializationOptions bindMap(@NonNull String name, @NonNull Class<@NonNull K> keyType, @NonNull Class<@NonNull V> valueType,
            @NonNull MapTransformer<K, V> transformer, @Nullable Supplier<Map<K, V>> getter, @Nullable Consumer<Map<K, V>> setter) {
        var options = new SerializationOptions();
        handlers.put(name, new MapElement<>(name, getSupport(keyType), getSupport(valueType), transformer, getter, setter, options));
        return options;
    }

    @Override
    public <K, V, M> @NonNull SerializationOptions bindMapOf(@NonNull String name, @NonNull Class<@NonNull K> keyType,
            @NonNull Supplier<@NonNull TypedSupport<V, M>> valueSupplier, @NonNull MapTransformer<K, V> transformer,
            @Nullable Supplier<Map<K, V>> getter, @Nullable Consumer<Map<K, V>> setter) {
        var options = new SerializationOptions();
        handlers.put(name, new MapHandler<>(name, getSupport(keyType), valueSupplier.get(), transformer, getter, setter, options));
        return options;
    }

    /**
     * Null for any name never bound; the handler set by bind() is not in the map, so it cannot be
     * found here.
     */
    @Override
    public @Nullable ElementHandler findHandler(@NonNull String name) {
        return handlers.get(name);
    }

    /**
     * Read-only view of the live map, so bindings made later still show up in it.
     */
    public Map<String, ElementHandler> getHandlers() {
        return Collections.unmodifiableMap(handlers);
    }

    /**
     * Null arrays become empty sets; given arrays are copied into new HashSets, so duplicates
     * collapse and later changes to the arrays do not reach the handler.
     */
    @Override
    public <K, V> @NonNull SerializationOptions bindMapTypes(@NonNull String name, @NonNull Class<@NonNull K> keyType,
                                                             @Nullable Class<?>[] included, @Nullable Class<?>[] excluded, @NonNull MapTransformer<K, V> transformer,
                                                             @Nullable Supplier<Map<K, V>> getter, @Nullable Consumer<Map<K, V>> setter) {
        var options = new SerializationOptions();
        handlers.put(name, new TypedMapElement<>(name, getSupport(keyType),
                included != null ? new HashSet<>(Arrays.asList(included)) : Collections.emptySet(),
                excluded != null ? new HashSet<>(Arrays.asList(excluded)) : Collections.emptySet(),
                transformer, getter, setter,
                options));
        return options;
    }

    /**
     * Exact-type lookup in the context; an enum without a registered support gets a new
     * EnumSerializer on each call, and any other unregistered type throws.
     */
    private <T> @NonNull TypeSupport<T> getSupport(@NonNull Class<@NonNull T> type) {
        var support = context.<T>lookupByType(type);
        if (support == null) {
            if (type.isEnum()) {
                return (TypeSupport<T>) new EnumSerializer(type);
            }
            throw new IllegalArgumentException("No primitive support found for type " + type.getName());
        }
        return support;
    }

}
