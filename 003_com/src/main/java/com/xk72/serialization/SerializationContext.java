package com.xk72.serialization;

/**
 * The registry as the serializers see it: the context handed to every configure, writeFields and
 * readFields call. {@link com.xk72.serialization.impl.SerializationContext} is the implementation.
 */
public interface SerializationContext extends SerializerRegistry {
}
