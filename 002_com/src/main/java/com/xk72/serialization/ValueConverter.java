package com.xk72.serialization;

import org.eclipse.jdt.annotation.NonNull;

/**
 * A ValueConverter defines how a specific type is written to and read from
 * property invocations on an {@link ObjectSink}.
 * It is *not* a codec as this is done separately.
 *
 * @param <T> The concrete type that can be processed by the converter
 * @param <M> The container type that receives the property values while reading
 */
public interface ValueConverter<T, M> extends Support {
  /**
   * Constructs a new container which will receive property values during deserialization
   *
   * @return The new, empty container
   */
  @NonNull M createContainer();

  /**
   * Writes the object data to a stream of property invocations
   *
   * @param writer the sink to write to
   * @param name   the property name
   * @param value  the object to serialize
   */
  void writeObject(@NonNull ObjectSink writer, @NonNull String name,
                   @NonNull T value,
                   @NonNull ReadContext context);

  /**
   * Reads the object data into the container.
   *
   * @param reader    the sink that receives the property handlers
   * @param name      the property name
   * @param container the container to receive data
   */
  void readObject(@NonNull ObjectSink reader, @NonNull String name, @NonNull M container,
                  @NonNull ReadContext context);

  /**
   * Constructs the object from a filled container
   *
   * @param container the container to unpack
   * @return a new object
   */
  @NonNull T fromContainer(@NonNull M container);
}
