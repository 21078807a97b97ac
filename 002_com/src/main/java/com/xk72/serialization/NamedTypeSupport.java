package com.xk72.serialization;

import java.util.Collections;
import java.util.Set;

import org.eclipse.jdt.annotation.NonNull;
import org.eclipse.jdt.annotation.Nullable;

/**
 * Support interface for types that are known under a single type name.
 */
public interface NamedTypeSupport<T> extends TypedSupport<T>, Codec<T, T> {
  @NonNull String typeName();

  /**
   * Every subject, including null, maps to the one type name, so subclasses are never told apart.
   */
  @Override
  default @NonNull String nameOf(@Nullable T subject) {
    return typeName();
  }

  @Override
  default @NonNull Set<String> supportedNames() {
    return Collections.singleton(typeName());
  }
}
