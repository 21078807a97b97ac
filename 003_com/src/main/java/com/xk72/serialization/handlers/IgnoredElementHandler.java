/*
 * Handles an element whose content is skipped: every read callback does nothing, and addChild
 * returns the same handler, so children at any depth are swallowed. getValue yields null.
 */
package com.xk72.serialization.handlers;

import com.xk72.serialization.ConfigurableSettings;
import com.xk72.serialization.ElementHandler;
import com.xk72.serialization.SerializationOptions;
import com.xk72.serialization.SerializationContext;

import org.eclipse.jdt.annotation.Nullable;

public final class IgnoredElementHandler extends ElementBase {

  public IgnoredElementHandler(String name, SerializationOptions options) {
    super(name, options);
  }

  @Override
  public final @Nullable Object getValue() {
    return null;
  }

  @Override
  public final SerializationOptions getOptions() {
    return this.context;
  }

  @Override
  public final void setAttribute(String name, SerializationContext registry) {
  }

  @Override
  public final ElementHandler addChild(String name, SerializationContext registry) {
    return this;
  }

  @Override
  public final void writeValue(String name, Object value, SerializationContext registry) {
  }

  /**
   * Nothing is written, not even a null marker, so the element is absent from the output.
   */
  @Override
  public final void writeElement(String name, ConfigurableSettings output, SerializationContext registry) {
  }
}
