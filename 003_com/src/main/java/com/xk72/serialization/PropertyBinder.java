/*
 * The abstract bindings fall into families: a scalar by class, collections, byte and int arrays,
 * nested objects, and maps. Each default method is a shorthand that fills in a type literal or a
 * factory, forwards to one of those bindings and returns the options that binding returns. Every
 * getter and setter parameter is nullable.
 */
package com.xk72.serialization;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;
import java.util.function.Supplier;

import org.eclipse.jdt.annotation.NonNull;
import org.eclipse.jdt.annotation.Nullable;

/**
 * Binds the properties of an object during serialization and deserialization.
 *
 * {@link ObjectSerializer#writeFields(PropertyBinder, String, Object, SerializationContext)}
 * and
 * {@link ObjectSerializer#readFields(PropertyBinder, String, Object, SerializationContext)}
 * bind each property by calling one of the 'bind' methods.
 */
public interface PropertyBinder {

    void beginScope(@NonNull String name);

    <T> @NonNull SerializationOptions bind(@NonNull Class<@NonNull T> type, @Nullable Supplier<T> getter, @Nullable Consumer<T> setter);

    <T> @NonNull SerializationOptions bindNamed(@NonNull String name, @NonNull Class<@NonNull T> type, @Nullable Supplier<T> getter, @Nullable Consumer<T> setter);

    /**
     * Passes the primitive class boolean.class rather than Boolean.class, while the getter and
     * setter carry boxed Booleans, so bindNamed sees the primitive type.
     */
    default @NonNull SerializationOptions bindBoolean(@NonNull String name, @Nullable Supplier<@NonNull Boolean> getter, @Nullable Consumer<@NonNull Boolean> setter) {
        return bindNamed(name, boolean.class, getter, setter);
    }

    /**
     * Same shape as bindBoolean, with int.class as the type and boxed Integer values.
     */
    default @NonNull SerializationOptions bindInt(@NonNull String name, @Nullable Supplier<@NonNull Integer> getter, @Nullable Consumer<@NonNull Integer> setter) {
        return bindNamed(name, int.class, getter, setter);
    }

    /**
     * Forwards long.class to bindNamed; values travel boxed as Long.
     */
    default @NonNull SerializationOptions bindLong(@NonNull String name, @Nullable Supplier<@NonNull Long> getter, @Nullable Consumer<@NonNull Long> setter) {
        return bindNamed(name, long.class, getter, setter);
    }

    /**
     * Forwards double.class to bindNamed; values travel boxed as Double.
     */
    default @NonNull SerializationOptions bindDouble(@NonNull String name, @Nullable Supplier<@NonNull Double> getter, @Nullable Consumer<@NonNull Double> setter) {
        return bindNamed(name, double.class, getter, setter);
    }

    <E, C extends Collection<E>> @NonNull SerializationOptions bindCollection(@NonNull String name, @NonNull Class<@NonNull E> c,
                                                                              @NonNull CollectionFactory<E, C> factory,
                                                                              @Nullable Supplier<C> getter, @Nullable Consumer<C> setter);

    default <E> @NonNull SerializationOptions bindList(@NonNull String name, @NonNull Class<@NonNull E> c,
                                                       @Nullable Supplier<List<E>> getter,
                                                       @Nullable Consumer<List<E>> setter) {
        // The cast fixes C as List<E>, giving the ArrayList::new reference a concrete target type;
        // without it, C is bounded only by Collection<E>.
        return bindCollection(name, c, (CollectionFactory<E, List<E>>) ArrayList::new, getter, setter);
    }

    @NonNull SerializationOptions bindBytes(@NonNull String name, @Nullable Supplier<byte[]> getter, @Nullable Consumer<byte[]> setter);

    @NonNull SerializationOptions bindInts(@NonNull String name, @Nullable Supplier<int[]> getter, @Nullable Consumer<int[]> setter);

    <E, C extends Collection<E>> @NonNull SerializationOptions bindObjectCollection(@NonNull String name,
                                                                                    @NonNull Supplier<@NonNull TypedSupport<E, ?>> support,
                                                                                    @NonNull CollectionFactory<E, C> factory,
                                                                                    @Nullable Supplier<C> getter,
                                                                                    @Nullable Consumer<C> setter);

    /**
     * Same pattern as bindList, for elements handled by a TypedSupport; ArrayList::new becomes the
     * factory given to bindObjectCollection.
     */
    default <E> @NonNull SerializationOptions bindObjectList(@NonNull String name,
                                                             @NonNull Supplier<@NonNull TypedSupport<E, ?>> support,
                                                             @Nullable Supplier<List<E>> getter,
                                                             @Nullable Consumer<List<E>> setter) {
        // The cast plays the same role as in bindList and pins C to List<E>.
        return bindObjectCollection(name, support, (CollectionFactory<E, List<E>>) ArrayList::new, getter, setter);
    }

    <@Nullable T, @NonNull M> @NonNull SerializationOptions bindObject(@NonNull String name, @NonNull Supplier<@NonNull ? extends ObjectSerializer<T, M>> support, @Nullable Supplier<@Nullable T> getter,
                                                                       @Nullable Consumer<@Nullable T> setter);

    <K, V> @NonNull SerializationOptions bindMap(@NonNull String name, @NonNull Class<@NonNull K> kc,
                                                 @NonNull Class<@NonNull V> vc, @NonNull MapTransformer<K, V> factory,
                                                 @Nullable Supplier<Map<K, V>> supplier,
                                                 @Nullable Consumer<Map<K, V>> consumer);

    default <K, V> @NonNull SerializationOptions bindHashMap(@NonNull String name, @NonNull Class<@NonNull K> kc,
                                                             @NonNull Class<@NonNull V> vc,
                                                             @Nullable Supplier<Map<K, V>> supplier,
                                                             @Nullable Consumer<Map<K, V>> consumer) {
        // MapTransformer is a Function from Map to Map, so HashMap::new resolves to the HashMap
        // copy constructor, and the binding gets a function that copies a given map into a new
        // HashMap.
        return bindMap(name, kc, vc, HashMap::new, supplier, consumer);
    }

    <K, V, M> @NonNull SerializationOptions bindMapOf(@NonNull String name, @NonNull Class<@NonNull K> kc,
                                                      @NonNull Supplier<@NonNull TypedSupport<V, M>> supplier,
                                                      @NonNull MapTransformer<K, V> factory, @Nullable Supplier<Map<K, V>> getter,
                                                      @Nullable Consumer<Map<K, V>> setter);

    default <K, V, M> @NonNull SerializationOptions bindHashMapOf(@NonNull String name, @NonNull Class<@NonNull K> kc,
                                                                  @NonNull Supplier<@NonNull TypedSupport<V, M>> supplier,
                                                                  @Nullable Supplier<Map<K, V>> getter,
                                                                  @Nullable Consumer<Map<K, V>> setter) {
        // Same as bindHashMap, except that values go through the supplied TypedSupport, and
        // HashMap::new again resolves to the copy constructor.
        return bindMapOf(name, kc, supplier, HashMap::new, getter, setter);
    }

    <K, V> @NonNull SerializationOptions bindMapTypes(@NonNull String name, @NonNull Class<@NonNull K> kc,
                                                      @Nullable Class<?>[] keySerializers,
                                                      @Nullable Class<?>[] valueSerializers,
                                                      @NonNull MapTransformer<K, V> factory,
                                                      @Nullable Supplier<Map<K, V>> getter,
                                                      @Nullable Consumer<Map<K, V>> setter);

    /*
     * The serializers call some bindings under other names as well; each of these hands on to the
     * binding above that does the work.
     */

    @SuppressWarnings({"unchecked", "rawtypes"})
    default <E> @NonNull SerializationOptions listProperty(@NonNull String name, @NonNull Supplier<? extends TypedSupport<?, ?>> support, @Nullable Supplier<List<E>> getter, @Nullable Consumer<List<E>> setter) {
        // The raw Supplier cast lets a support of any element type pass as TypedSupport<E, ?>.
        // Generics are erased, so nothing is checked here, and matching the support to E is up to
        // the caller.
        return bindObjectList(name, (Supplier) support, getter, setter);
    }

    /**
     * Alias for bindInts.
     */
    default @NonNull SerializationOptions bindIntArray(@NonNull String name, @Nullable Supplier<int[]> getter, @Nullable Consumer<int[]> setter) {
        return bindInts(name, getter, setter);
    }

    /**
     * A second alias for bindInts that behaves exactly like bindIntArray.
     */
    default @NonNull SerializationOptions intArray(@NonNull String name, @Nullable Supplier<int[]> getter, @Nullable Consumer<int[]> setter) {
        return bindInts(name, getter, setter);
    }
}
