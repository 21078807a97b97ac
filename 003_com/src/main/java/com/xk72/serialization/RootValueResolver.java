/*
 * Resolves a top-level element name to a handler for one stored value. When the registry has a
 * serializer for that name, the returned ObjectElement reads and writes this resolver's value
 * field through its getter and setter; otherwise the lookup yields null.
 */
package com.xk72.serialization;

import lombok.Getter;
import lombok.Setter;

import com.xk72.serialization.handlers.ObjectElement;

import org.eclipse.jdt.annotation.NonNullByDefault;
import org.eclipse.jdt.annotation.Nullable;

/**
 * {@link HandlerLookup} which resolves an element name through the registry to an {@link ObjectElement}
 * holding a single value.
 */
@NonNullByDefault
public final class RootValueResolver implements HandlerLookup {
    private final SerializationContext registry;
    @Getter
    @Setter
    private @Nullable Object value;

    public RootValueResolver(SerializationContext registry) {
        this.registry = registry;
    }

    @Override
    public final @Nullable ElementHandler findHandler(String nodeName) {
        ClassSerializer<?, ?> serializer;
        if ((serializer = registry.serializerByName(nodeName)) != null) {
            // Each call builds a new handler with default options.
            return new ObjectElement<Object, Object>(nodeName, (ClassSerializer<Object, Object>) serializer, this::getValue, this::setValue, new SerializationOptions());
        } else return null;
    }
}
