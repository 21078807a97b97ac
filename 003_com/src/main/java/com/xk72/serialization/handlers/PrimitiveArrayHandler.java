/*
 * Reads and writes an array of primitive-like values through one TypeSupport codec. On reading,
 * setAttribute starts a list, and each child named for the codec is read by a PrimitiveHandler
 * that appends to that list. writeValue then turns the list into an array of the codec's type for
 * the setter. On writing, each element is emitted under the codec's name inside a wrapping
 * element, with empty "null" elements for null slots.
 */
package com.xk72.serialization.handlers;

import com.xk72.serialization.ConfigurableSettings;
import com.xk72.serialization.ElementHandler;
import com.xk72.serialization.SerializationException;
import com.xk72.serialization.SerializationOptions;
import com.xk72.serialization.SerializationContext;
import com.xk72.serialization.TypeSupport;

import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Set;
import java.util.function.Consumer;
import java.util.function.Supplier;

import org.eclipse.jdt.annotation.NonNull;
import org.eclipse.jdt.annotation.Nullable;

public final class PrimitiveArrayHandler<E> extends ObjectHandler {

  private final @NonNull TypeSupport<E> codec;
  private final Supplier<E[]> getter;
  private final Consumer<E[]> setter;
  private @Nullable Collection<E> items;
  private @Nullable String itemName;

  public PrimitiveArrayHandler(@NonNull String name, @NonNull TypeSupport<E> codec, @Nullable Supplier<E[]> getter, @Nullable Consumer<E[]> setter, @NonNull SerializationOptions options) {
    super(name, options);
    this.codec = codec;
    // A missing getter or setter is replaced by one that throws only when used, so a read-only or
    // write-only handler can still be built.
    this.getter = getter != null ? getter : this::rejectGet;
    this.setter = setter != null ? setter : this::rejectSet;
  }

  @Override
  public final @Nullable Object getValue() {
    return this.getter.get();
  }

  @Override
  public final void setAttribute(@NonNull String name, @NonNull SerializationContext registry) {
    this.itemName = this.codec.getName();
    this.items = new ArrayList<>();
  }

  @Override
  public final @NonNull ElementHandler addChild(@NonNull String name, @NonNull SerializationContext registry) throws SerializationException {
    if ("null".equals(name)) {
      // Null children are refused when the options say the contents are non-null; otherwise a null
      // keeps its position in the array.
      if (this.context.isContainsNonNull()) {
        throw new SerializationException("Cannot deserialize a null value into array: " + name);
      } else {
        this.items.add(null);
        return new NullElement(deriveContext(this.context));
      }
    } else if (!name.equals(this.itemName)) {
      throw new SerializationException("Unexpected element \"" + name + "\" in primitive array of " + this.codec.getType().getName());
    } else {
      // items::add is the setter, so values are appended in document order; for example, children
      // 1, null and 3 give [1, null, 3].
      return new PrimitiveHandler<>(name, this.codec, null, this.items::add, deriveContext(this.context));
    }
  }

  @Override
  public final void writeValue(@NonNull String name, @NonNull Object content, @NonNull SerializationContext registry) {
    // Array.newInstance makes an array of the codec's runtime type with exactly the list's size,
    // so toArray fills that array in place.
    this.setter.accept(this.items.toArray((E[]) Array.newInstance(this.codec.getType(), this.items.size())));
    this.items = null;
  }

  @Override
  public final void writeElement(@NonNull String name, @NonNull ConfigurableSettings output, @NonNull SerializationContext registry) throws SerializationException {
    Object[] values;
    if ((values = this.getter.get()) == null) {
      output.enable(name);
    } else {
      // The writer's supported types are passed to the codec so it can pick a representation the
      // writer accepts; ValueWriter reports only String.
      Set types = output.supportedTypes();
      // The item name is set here as well, because writing can happen without setAttribute having
      // run.
      this.itemName = this.codec.getName();
      output.lock(name);
      Object[] array = values;
      int length = values.length;

      for (int i = 0; i < length; ++i) {
        Object item;
        if ((item = array[i]) != null) {
          Object written = this.codec.write((E) item, types);
          output.set(this.itemName, written);
        } else {
          output.clear();
        }
      }

      output.lockAll();
    }
  }
}
