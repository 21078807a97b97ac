/*
 * Wraps a PrimitiveSupport so that a single-valued type can be stored in the registry's object
 * maps and looked up like any ValueSupport. On write, the subject goes to the sink through a
 * supplier only. On read, a fresh ValueHolder is created, readObject lets the sink fill it through
 * holder::set, and fromContainer unwraps the held value. Calls therefore run createContainer, then
 * readObject, then fromContainer.
 */
package com.xk72.serialization;

import java.util.Collections;
import java.util.Set;

import org.eclipse.jdt.annotation.NonNull;

/**
 * Adapts a primitive support to the object support interface, so it can be
 * registered and looked up like a regular support.
 */
public final class PrimitiveSupportAdapter<T> implements ValueSupport {
  private final PrimitiveSupport<T> support;

  public PrimitiveSupportAdapter(PrimitiveSupport<T> support) {
    this.support = support;
  }

  @Override
  @NonNull
  public final String nameOf(Object subject) {
    // A null subject also fails isInstance, so null is rejected with IllegalArgumentException
    // rather than given a name.
    if (!support.getType().isInstance(subject)) throw new IllegalArgumentException("Subject is not of class: " + support.getType());
    return support.getName();
  }

  @Override
  public final @NonNull Set<String> supportedNames() {
    return Collections.singleton(support.getName());
  }

  @Override
  public final void writeObject(@NonNull ObjectSink sink, @NonNull String name, Object subject,
                                @NonNull ReadContext context) {
    sink.addValue(support.getType(), () -> subject, null);
  }

  @Override
  public final @NonNull Set<@NonNull Class<T>> supportedTypes() {
    // Only the main type is listed here; SupportRegistry maps any additional types to this adapter
    // separately.
    return Collections.singleton(support.getType());
  }

  @Override
  public final @NonNull Object fromContainer(@NonNull Object container) {
    // The cast assumes the container came from createContainer; any other object fails with
    // ClassCastException.
    return ((ValueHolder) container).get();
  }

  @Override
  public final void readObject(@NonNull ObjectSink reader, @NonNull String name,
                               @NonNull Object container, @NonNull ReadContext context) {
    final ValueHolder holder = (ValueHolder) container;
    reader.addValue(support.getType(), null, holder::set);
  }

  @Override
  public final @NonNull Object createContainer() {
    return new ValueHolder<>();
  }
}
