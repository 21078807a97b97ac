/*
 * Reads one entry element of a map whose values may be primitives or objects, and is reused for
 * every entry of its TypedMapElement owner. The first accepted child is read as the key through
 * the owner's key serializer. Later children are read as the value, resolved by element name first
 * as a primitive codec and then as a class serializer, and each is checked against the types the
 * owner allows. writeValue stores the pair in the owner's map when the entry ends. The handler
 * only reads, so getValue and writeElement throw.
 */
package com.xk72.serialization.handlers;

import com.xk72.serialization.ConfigurableSettings;
import com.xk72.serialization.ElementHandler;
import com.xk72.serialization.ClassSerializer;
import com.xk72.serialization.ObjectSerializer;
import com.xk72.serialization.SerializationException;
import com.xk72.serialization.SerializationMarker;
import com.xk72.serialization.SerializationOptions;
import com.xk72.serialization.SerializationContext;
import com.xk72.serialization.TypeSupport;
import com.xk72.serialization.impl.ContentBuilder;

import java.util.Set;
import java.util.function.Consumer;

import org.eclipse.jdt.annotation.Nullable;

final class MapEntryHandler extends ElementBase {

  private Object key;
  private Object value;
  /**
   * Records which codec produced the value, so writeValue knows whether to convert it with an
   * ObjectSerializer.
   */
  private SerializationMarker nestedEntry;
  private TypedMapElement owner;


  MapEntryHandler(TypedMapElement owner, SerializationOptions options) {
    super("entry", options);
    this.owner = owner;
  }

  @Override
  public final @Nullable Object getValue() {
    throw new UnsupportedOperationException();
  }

  @Override
  public final void setAttribute(String name, SerializationContext registry) {
    // Clearing the key at each start sends the next child to the key branch; the value of the
    // last entry is cleared with it.
    this.key = null;
    this.value = null;
    this.nestedEntry = null;
  }

  @Override
  public final ElementHandler addChild(String name, SerializationContext registry) throws SerializationException {
    // While no key is set, the child is taken as a key; a "null" child here leaves the key null,
    // so the next child is also treated as a key.
    if (this.key == null) {
      if ("null".equals(name)) {
        return new NullElement(this.owner.deriveContext(this.context));
      } else if (!name.equals(this.owner.keyName)) {
        throw new SerializationException("Unexpected element for key in map. Expected \"" + this.owner.keyName + "\" saw \"" + name + "\"");
      } else {
        @SuppressWarnings("unchecked")
        TypeSupport<Object> keyCodec = (TypeSupport<Object>) this.owner.keySerializer;
        // The PrimitiveHandler calls setKey when its element ends, and from then on later children
        // go to the value branch.
        Consumer<Object> consumer = this::setKey;
        TypedMapElement owner = this.owner;
        return new PrimitiveHandler<>(name, keyCodec, null, consumer, owner.deriveContext(this.context));
      }
    } else if ("null".equals(name)) {
      // A null value is put into the map at once under the current key.
      this.owner.map.put(this.key, null);
      return new NullElement(this.owner.deriveContext(this.context));
    } else {
      TypeSupport<?> valueCodec;
      // The name is looked up as a primitive codec first, and only when none matches is it looked
      // up as an object serializer.
      if ((valueCodec = registry.lookupByName(name)) != null) {
        // A primitive codec whose type is not among the owner's primitive types is rejected, even
        // though the registry knows the name.
        if (!this.owner.primitiveTypes.contains(valueCodec.getType())) {
          throw new SerializationException("Unexpected primitive element \"" + name + "\" in map");
        } else {
          this.nestedEntry = valueCodec;
          @SuppressWarnings("unchecked")
          Consumer<Object> consumer = this::setValue;
          TypedMapElement owner = this.owner;
          return new PrimitiveHandler<>(name, (TypeSupport<Object>) valueCodec, null, consumer, owner.deriveContext(this.context));
        }
      } else {
        ClassSerializer serializer;
        if ((serializer = registry.serializerByName(name)) == null) {
          throw new SerializationException("Cannot deserialize unknown element with name \"" + name + "\"");
        } else {
          // For example, if the serializer supports Integer and the owner allows Number,
          // Number.isAssignableFrom(Integer) is true and the search stops.
          Set<Class<?>> supported = serializer.supportedClasses();
          MapEntryHandler self = this;
          boolean found = false;

          // the element must produce a type assignable to one of the map's object value types
          outer:
          for (var iter = supported.iterator(); iter.hasNext(); ) {
            Class<?> type = iter.next();

            for (var allowedIter = self.owner.objectTypes.iterator(); allowedIter.hasNext(); ) {
              Class<?> allowed = (Class<?>) allowedIter.next();
              if (allowed.isAssignableFrom(type)) {
                found = true;
                break outer;
              }
            }
          }

          if (!found) {
            throw new SerializationException("Unexpected object element \"" + name + "\" in map");
          } else {
            this.nestedEntry = serializer;
            // The value object is created before its fields are read and stays in this.value until
            // writeValue stores it.
            this.value = serializer.newInstance();
            ContentBuilder builder = new ContentBuilder(registry);
            serializer.readFields(builder, name, this.value, registry);
            TypedMapElement owner = this.owner;
            return new NestedElement(builder, owner.deriveContext(this.context));
          }
        }
      }
    }
  }

  @Override
  public final void writeValue(String name, Object content, SerializationContext registry) {
    // Values from an ObjectSerializer are converted with toValue before storage, while primitive
    // values are stored as set.
    if (this.nestedEntry instanceof ObjectSerializer) {
      ObjectSerializer objectSerializer = (ObjectSerializer) this.nestedEntry;
      this.owner.map.put(this.key, objectSerializer.toValue(this.value));
    } else {
      this.owner.map.put(this.key, this.value);
    }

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
