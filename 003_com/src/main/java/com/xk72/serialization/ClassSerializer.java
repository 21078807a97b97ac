package com.xk72.serialization;

import java.util.Set;

import org.eclipse.jdt.annotation.NonNull;

/**
 * A {@link TypedSupport} which maps to {@link #supportedClasses()}.
 *
 * @param <T> the serialized type
 * @param <M> the mutable type which {@code T} is constructed from.
 */
public interface ClassSerializer<T, M> extends TypedSupport<T, M> {
    /**
     * The set of classes which are supported by this serializer.
     */
    @NonNull Set<@NonNull Class<T>> supportedClasses();
}
