/*
 * Base for handlers of structured elements. deriveContext builds the options that their child
 * handlers receive.
 */
package com.xk72.serialization.handlers;

import com.xk72.serialization.SerializationOptions;

import org.eclipse.jdt.annotation.NonNull;

public abstract class ObjectHandler extends ElementBase {

  public ObjectHandler(@NonNull String name, @NonNull SerializationOptions options) {
    super(name, options);
  }

  // nested elements only inherit the contains-non-null setting, as their own non-null setting
  protected static @NonNull SerializationOptions deriveContext(@NonNull SerializationOptions options) {
    // A fresh options object is built on each call, so no other parent setting, such as
    // asAttribute, is copied to the child.
    SerializationOptions derived = new SerializationOptions();
    if (options.isContainsNonNull()) {
      derived.setNonNull();
    }

    return derived;
  }

}
