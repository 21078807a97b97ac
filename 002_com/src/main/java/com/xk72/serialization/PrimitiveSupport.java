package com.xk72.serialization;

import java.util.Collections;
import java.util.Set;

import org.eclipse.jdt.annotation.NonNull;
import org.eclipse.jdt.annotation.Nullable;

/**
 * Defines how primitive values are serialized and deserialized.
 * A primitive value here is an object that directly maps to a single serialized value (e.g. int, boolean, simple
 * string, ...), whereas an object maps to multiple, nested serialized values.
 */
public interface PrimitiveSupport<T> extends Support {
  /**
   * Main type used for lookup. Registration fails if another support already claims it.
   */
  @NonNull Class<T> getType();

  /**
   * Extra classes registered under this support's name, e.g. a primitive wrapper alongside its
   * boxed class. They must not overlap another support's types.
   */
  default @NonNull Set<@NonNull Class<?>> getAdditionalTypes() {
    return Collections.emptySet();
  }

  /**
   * Returns the parsed element
   *
   * @param serialized the serialized element
   * @return the parsed element, may be {@code null}
   */
  @Nullable T deserialize(@NonNull Object serialized) throws SerializationException;

  /**
   * Serializes the value to the serialized representation
   *
   * @param subject      the value to serialize
   * @param restrictions the types the serialized value is restricted to
   * @return the serialized value
   */
  @NonNull Object serialize(@NonNull T subject, @NonNull Set<@NonNull Class<?>> restrictions) throws SerializationException;

  /**
   * @return the type name for this support
   */
  @NonNull String getName();
}
