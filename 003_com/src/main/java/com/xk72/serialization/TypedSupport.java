package com.xk72.serialization;

import java.util.Set;

import org.eclipse.jdt.annotation.NonNull;
import org.eclipse.jdt.annotation.Nullable;

/**
 * A serializer that has custom name behaviour per-value.
 */
public interface TypedSupport<T, M> extends ObjectSerializer<T, M> {

    /**
     * The subject may be null, but a name must still be returned.
     */
    @NonNull
    String getElementName(@Nullable T subject);

    @NonNull
    Set<String> getNames();

}
