package com.xk72.serialization;

/**
 * A {@link NamedSerializer} for values handled as plain objects: {@code configure} casts the
 * subject itself.
 */
public interface Serializer extends NamedSerializer<Object> {
}
