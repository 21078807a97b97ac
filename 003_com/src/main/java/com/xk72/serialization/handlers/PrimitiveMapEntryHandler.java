/*
 * Reads one entry element of a map whose keys and values both go through fixed codecs, and is
 * reused for every entry of its MapElement owner. A child named for the key is read into the key
 * through setKey. Once a key is set, a child named for the value is read into the value, and a
 * "null" child stores a null value at once. writeValue puts the pair into the owner's map when the
 * entry ends. This handler does not write, so getValue and writeElement throw.
 */
package com.xk72.serialization.handlers;

import com.xk72.serialization.ConfigurableSettings;
import com.xk72.serialization.ElementHandler;
import com.xk72.serialization.SerializationException;
import com.xk72.serialization.SerializationOptions;
import com.xk72.serialization.SerializationContext;
import com.xk72.serialization.TypeSupport;

import java.util.function.Consumer;

import org.eclipse.jdt.annotation.Nullable;

final class PrimitiveMapEntryHandler extends ElementBase {

  private Object key;
  private Object value;
  private MapElement owner;

  public PrimitiveMapEntryHandler(MapElement owner, SerializationOptions options) {
    super("entry", options);
    this.owner = owner;
  }

  @Override
  public final @Nullable Object getValue() {
    throw new UnsupportedOperationException();
  }

  @Override
  public final void setAttribute(String name, SerializationContext registry) {
    // Clearing the key at each start sends the next child to the key branch; the value is
    // cleared too, so an entry never keeps the value of the one before it.
    this.key = null;
    this.value = null;
  }

  @Override
  public final ElementHandler addChild(String name, SerializationContext registry) throws SerializationException {
    if (this.key == null) {
      // A "null" child before any key leaves the key unset, so the next child is still read as a
      // key.
      if ("null".equals(name)) {
        return new NullElement(this.owner.deriveContext(this.context));
      } else if (!name.equals(this.owner.keyName)) {
        throw new SerializationException("Unexpected element for key in primitive map. Expected \"" + this.owner.keyName + "\" saw \"" + name + "\"");
      } else {
        @SuppressWarnings("unchecked")
        TypeSupport<Object> keyCodec = (TypeSupport<Object>) this.owner.keySerializer;
        Consumer<Object> consumer = this::setKey;
        MapElement owner = this.owner;
        return new PrimitiveHandler<>(name, keyCodec, null, consumer, owner.deriveContext(this.context));
      }
    } else if ("null".equals(name)) {
      this.owner.map.put(this.key, null);
      return new NullElement(this.owner.deriveContext(this.context));
    } else if (!name.equals(this.owner.valueName)) {
      throw new SerializationException("Unexpected element for value in primitive map. Expected \"" + this.owner.valueName + "\" saw \"" + name + "\"");
    } else {
      @SuppressWarnings("unchecked")
      TypeSupport<Object> valueCodec = (TypeSupport<Object>) this.owner.valueSerializer;
      Consumer<Object> consumer = this::setValue;
      MapElement owner = this.owner;
      return new PrimitiveHandler<>(name, valueCodec, null, consumer, owner.deriveContext(this.context));
    }
  }

  @Override
  public final void writeValue(String name, Object content, SerializationContext registry) {
    // If the entry had no value child, the value is still null from setAttribute, and the key maps
    // to null.
    this.owner.map.put(this.key, this.value);
  }

  @Override
  public final void writeElement(String name, ConfigurableSettings output, SerializationContext registry) {
    throw new UnsupportedOperationException();
  }

  private void setKey(Object key) {
    this.key = key;
  }

  private void setValue(Object value) {
    this.value = value;
  }

}
