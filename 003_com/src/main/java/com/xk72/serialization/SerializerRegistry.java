package com.xk72.serialization;

import org.eclipse.jdt.annotation.NonNullByDefault;
import org.eclipse.jdt.annotation.Nullable;

/**
 * Represents a set of registered serializers, looked up either by name or by
 * class.
 */
@NonNullByDefault
public interface SerializerRegistry {
    /**
     * Register the specified class serializer.
     *
     * @param serializer instance to register
     */
    <T, M> void register(ClassSerializer<T, M> serializer);

    <T> @Nullable TypeSupport<T> lookupByName(String nodeName);

    <T> @Nullable TypeSupport<T> lookupByType(Class<T> c);

    <T, M> @Nullable ClassSerializer<T, M> serializerByName(String nodeName);

    <T, M> @Nullable ClassSerializer<T, M> serializerByType(Class<T> c);

    boolean isEmpty();
}
