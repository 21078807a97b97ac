package com.xk72.serialization;

import java.util.Collections;
import java.util.Set;

import org.eclipse.jdt.annotation.NonNull;
import org.eclipse.jdt.annotation.Nullable;

/**
 * Provides serialization/deserialization for a given type.
 *
 * @param <T> the handled type
 */
public interface TypeSupport<T> extends SerializationMarker {

    /**
     * Returns the type of object handled by this support.
     *
     * @return a class
     */
    @NonNull
    Class<T> getType();

    /**
     * Returns any other types that can also be represented by this support.
     *
     * @return a set of classes
     */
    default @NonNull Set<@NonNull Class<?>> getAdditionalTypes() {
        // The empty default means the support is registered under getType() only. Each class
        // returned here is also mapped by type to this support and its wrapper, so a registry type
        // lookup finds the same support for it.
        return Collections.emptySet();
    }

    /**
     * Serializes the given instance of T to an object.
     *
     * @param value
     * @param knownTypes a set of side-loaded types
     * @return the serialized form
     * @throws SerializationException
     */
    @NonNull
    Object write(@NonNull T value, @NonNull Set<@NonNull Class<?>> knownTypes) throws SerializationException;

    /**
     * Deserialises the given object to an instance of T.
     *
     * @param t
     * @return the deserialized value
     * @throws SerializationException
     */
    @Nullable
    T read(@NonNull Object t) throws SerializationException;

    /**
     * Returns the name associated with this support.
     *
     * @return the name
     */
    @NonNull
    String getName();

}
