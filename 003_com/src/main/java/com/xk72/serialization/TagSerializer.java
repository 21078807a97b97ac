package com.xk72.serialization;

import org.eclipse.jdt.annotation.NonNull;

/**
 * A {@link NamedSerializer} whose name is its tag and whose new instances come from
 * {@link #createInstance()}.
 *
 * @param <T> the serialized type
 */
public interface TagSerializer<T> extends NamedSerializer<T> {

    @NonNull String getTagName();

    @NonNull T createInstance();

    @Override
    default @NonNull String typeName() {
        return getTagName();
    }

    @Override
    default @NonNull T newInstance() {
        return createInstance();
    }
}
