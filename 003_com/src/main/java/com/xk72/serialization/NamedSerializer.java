/*
 * Serializer known by one name. typeName serves as the element name for every value, null
 * included, and as the only entry of getNames.
 */
package com.xk72.serialization;

import java.util.Collections;
import java.util.Set;

import org.eclipse.jdt.annotation.NonNull;
import org.eclipse.jdt.annotation.Nullable;

public interface NamedSerializer<T> extends ConfigurableSupport<T>, TypedSupport<T, T> {
    /**
     * The declared name of the serialized type (the primary name).
     */
    @NonNull String typeName();

    @Override
    default @NonNull String getElementName(@Nullable T t) {
        return typeName();
    }

    @Override
    default @NonNull Set<String> getNames() {
        return Collections.singleton(typeName());
    }
}
