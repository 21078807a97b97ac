package com.xk72.serialization;

import org.eclipse.jdt.annotation.NonNull;

/**
 * A {@link TypedSerializer} that gives its element name as {@link #getName()} and its class as
 * {@link #getType()}.
 */
public interface TypeSerializer<T> extends TypedSerializer<T> {

    @NonNull String getName();

    @NonNull Class<@NonNull T> getType();

    @Override
    default @NonNull String typeName() {
        return getName();
    }

    @Override
    default @NonNull Class<@NonNull T> targetClass() {
        return getType();
    }
}
