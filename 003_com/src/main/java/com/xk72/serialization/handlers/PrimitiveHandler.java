/*
 * Reads and writes one primitive-like value through a TypeSupport codec and a getter and setter
 * pair. While reading, a "null" child is kept as a NullElement. writeValue then passes null to the
 * setter if that element's flag is set, and otherwise converts the element's content with the
 * codec. setAttribute clears the recorded null child so one value does not inherit the previous
 * null marker.
 */
package com.xk72.serialization.handlers;

import com.xk72.serialization.ConfigurableSettings;
import com.xk72.serialization.ElementHandler;
import com.xk72.serialization.SerializationException;
import com.xk72.serialization.SerializationOptions;
import com.xk72.serialization.SerializationContext;
import com.xk72.serialization.TypeSupport;

import java.util.Set;
import java.util.function.Consumer;
import java.util.function.Supplier;

import org.eclipse.jdt.annotation.NonNull;
import org.eclipse.jdt.annotation.Nullable;

public final class PrimitiveHandler<T> extends ElementBase {

  private final @NonNull TypeSupport<T> codec;
  private final @NonNull Supplier<T> getter;
  private final @NonNull Consumer<T> setter;
  private @Nullable NullElement nullCodec;

  public PrimitiveHandler(@NonNull String name, @NonNull TypeSupport<T> handler, @Nullable Supplier<T> get, @Nullable Consumer<T> set, @NonNull SerializationOptions options) {
    super(name, options);
    this.codec = handler;
    this.getter = get != null ? get : this::rejectGet;
    this.setter = set != null ? set : this::rejectSet;
  }

  @Override
  public final @Nullable Object getValue() {
    return this.getter.get();
  }

  @Override
  public final void setAttribute(@NonNull String name, @NonNull SerializationContext registry) {
    this.nullCodec = null;
  }

  @Override
  public final @NonNull ElementHandler addChild(@NonNull String name, @NonNull SerializationContext registry) {
    if ("null".equals(name)) {
      // The NullElement is remembered so writeValue can check its flag; any other child name is an
      // error because a primitive has no structure.
      return this.nullCodec = new NullElement(this.context);
    } else {
      throw new IllegalStateException("Shouldn't be any nested elements in primitive \"" + this.name + "\" but found \"" + name + "\"");
    }
  }

  @Override
  public final void writeValue(@NonNull String name, @NonNull Object content, @NonNull SerializationContext registry) throws SerializationException {
    NullElement nullElement;
    // Without a recorded null child, or when its flag is unset, the content is converted by the
    // codec, and the recorded child is cleared in that branch.
    if ((nullElement = this.nullCodec) == null || !nullElement.isFlag()) {
      this.nullCodec = null;
      Object value = this.codec.read(content);
      this.setter.accept((T) value);
    } else {
      this.setter.accept(null);
    }
  }

  @Override
  public final void writeElement(@NonNull String name, @NonNull ConfigurableSettings output, @NonNull SerializationContext registry) throws SerializationException {
    Object value;
    if ((value = this.getter.get()) != null) {
      @NonNull Set types = output.supportedTypes();
      // The asAttribute option decides between an attribute and a child element.
      output.set(name, this.codec.write((T) value, types), this.context.isAsAttribute());
    } else {
      // A null value is written as an element marked null rather than being omitted.
      output.enable(name);
    }
  }
}
