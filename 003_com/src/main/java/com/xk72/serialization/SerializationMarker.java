package com.xk72.serialization;

/**
 * Interface marker for object serializers.
 *
 * @see ObjectSerializer
 */
public interface SerializationMarker {
}
