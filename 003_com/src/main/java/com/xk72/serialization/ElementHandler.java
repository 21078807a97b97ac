package com.xk72.serialization;

import org.eclipse.jdt.annotation.NonNull;
import org.eclipse.jdt.annotation.Nullable;

/**
 * Handler for one named binding. ContentBuilder creates one for each bind call and keys it by that
 * name.
 */
public interface ElementHandler {

    @Nullable Object getValue();

    @NonNull
    SerializationOptions getOptions();

    void setAttribute(@NonNull String name, @NonNull SerializationContext context);

    @NonNull ElementHandler addChild(@NonNull String name, @NonNull SerializationContext context) throws SerializationException;

    void writeValue(@NonNull String name, @NonNull Object subject, @NonNull SerializationContext context) throws SerializationException;

    /**
     * Writes out the element to the given configurable context.
     *
     * @param name
     * @param writer
     * @param context
     * @throws SerializationException
     */
    void writeElement(@NonNull String name, @NonNull ConfigurableSettings writer, @NonNull SerializationContext context) throws SerializationException;

}
