package com.xk72.serialization;

import org.eclipse.jdt.annotation.NonNull;

/**
 * Describes an object's serialization / deserialization behaviour.
 *
 * @param <T> The value type.
 * @param <M> The mutable type used while deserializing, converted back to {@code T} by {@link #toValue(Object)}.
 */
public interface ObjectSerializer<T, M> extends SerializationMarker {
    /**
     * Return a new mutable state object.
     *
     * @return a new mutable instance, converted back by {@link #toValue(Object)}.
     */
    @NonNull
    M newInstance();

    /**
     * Write the fields of {@code t} through the provided property binder.
     *
     * @param b           the PropertyBinder instance to setup fields
     * @param nodeName    the current name of the relevant node
     * @param t           the value
     * @param u           the registry of serializers
     */
    void writeFields(@NonNull PropertyBinder b, @NonNull String nodeName, @NonNull T t, @NonNull SerializationContext u);

    /**
     * Read the fields of {@code m} through the provided property binder.
     *
     * @param b           the PropertyBinder instance to setup fields
     * @param nodeName    the current name of the relevant node
     * @param m           the mutable value
     * @param u           the registry of serializers
     */
    void readFields(@NonNull PropertyBinder b, @NonNull String nodeName, @NonNull M m, @NonNull SerializationContext u);

    /**
     * Convert the mutable value into the deserialized value.
     *
     * @param m the mutable value, which accumulates data during deserialization
     * @return the deserialized value
     */
    @NonNull
    T toValue(@NonNull M m);
}
