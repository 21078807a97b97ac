/*
 * Base for element handlers that holds the element name and its options. rejectGet and rejectSet
 * stand in for an absent getter or setter and throw IllegalStateException naming the element only
 * when called.
 */
package com.xk72.serialization.handlers;

import com.xk72.serialization.ElementHandler;
import com.xk72.serialization.SerializationOptions;

import org.eclipse.jdt.annotation.NonNull;

public abstract class ElementBase implements ElementHandler {

  protected final @NonNull String name;
  protected final @NonNull SerializationOptions context;

  public ElementBase(@NonNull String name, @NonNull SerializationOptions options) {
    this.name = name;
    this.context = options;
  }

  @Override
  @NonNull
  public SerializationOptions getOptions() {
    return this.context;
  }

  protected <T> T rejectGet() {
    throw new IllegalStateException("Getter for \"" + this.name + "\" was null");
  }

  protected <T> void rejectSet(T value) {
    throw new IllegalStateException("Setter for \"" + this.name + "\" was null");
  }
}
