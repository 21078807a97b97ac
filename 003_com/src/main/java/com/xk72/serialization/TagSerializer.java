package com.xk72.serialization;

import org.eclipse.jdt.annotation.NonNull;

/**
 * A {@link ConfigurableSerializer} written under one element name, its tag. The serializers name
 * it either {@link #getTagName()} or {@link #getTag()}; each implements one of them.
 *
 * @param <T> the serialized type
 */
public interface TagSerializer<T> extends ConfigurableSerializer<T>, NamedSerializer<T> {

    default @NonNull String getTagName() {
        return getTag();
    }

    default @NonNull String getTag() {
        throw new UnsupportedOperationException(getClass().getName() + " implements neither getTagName() nor getTag()");
    }

    @Override
    default @NonNull String typeName() {
        return getTagName();
    }

    @Override
    default @NonNull T newInstance() {
        return createInstance();
    }
}
