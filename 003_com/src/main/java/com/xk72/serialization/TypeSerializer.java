package com.xk72.serialization;

import org.eclipse.jdt.annotation.NonNull;

/**
 * A {@link TypedSerializer}: one element name for one class. The serializers name these
 * {@link #typeName()}/{@link #targetClass()} or {@link #getName()}/{@link #getType()}; each
 * implements one pair.
 */
public interface TypeSerializer<T> extends TypedSerializer<T> {

    @Override
    default @NonNull String typeName() {
        return getName();
    }

    default @NonNull String getName() {
        throw new UnsupportedOperationException(getClass().getName() + " implements neither typeName() nor getName()");
    }

    @Override
    default @NonNull Class<@NonNull T> targetClass() {
        return getType();
    }

    default @NonNull Class<@NonNull T> getType() {
        throw new UnsupportedOperationException(getClass().getName() + " implements neither targetClass() nor getType()");
    }
}
