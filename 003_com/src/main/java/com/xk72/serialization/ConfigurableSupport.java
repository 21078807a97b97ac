/*
 * Lets one configure method serve both directions: writeFields and readFields pass the same
 * binder, name, subject and context straight to it, and toValue returns the subject unchanged, so
 * the object being read is itself the result with no separate model step.
 */
package com.xk72.serialization;

import org.eclipse.jdt.annotation.NonNull;
import org.eclipse.jdt.annotation.Nullable;

/**
 * A support implementation that behaves the same for reading and writing.
 *
 * @param <T>
 */
public interface ConfigurableSupport<T> extends ObjectSerializer<@Nullable T, @NonNull T> {

    @Override
    default void writeFields(@NonNull PropertyBinder b, @NonNull String name, @NonNull T subject, @NonNull SerializationContext context) {
        configure(b, name, subject, context);
    }

    @Override
    default void readFields(@NonNull PropertyBinder b, @NonNull String name, @NonNull T subject, @NonNull SerializationContext context) {
        configure(b, name, subject, context);
    }

    @Override
    default @NonNull T toValue(@NonNull T model) {
        return model;
    }

    void configure(@NonNull PropertyBinder b, @NonNull String name, @NonNull T subject, @NonNull SerializationContext context);

}
