/*
 * Serializer for exactly one class: supportedClasses wraps targetClass in a one-element set.
 */
package com.xk72.serialization;

import java.util.Collections;
import java.util.Set;

import org.eclipse.jdt.annotation.NonNull;

public interface TypedSerializer<T> extends NamedSerializer<T>, ClassSerializer<T, T> {
    @NonNull Class<@NonNull T> targetClass();

    @Override
    default @NonNull Set<@NonNull Class<T>> supportedClasses() {
        return Collections.singleton(targetClass());
    }
}
