/*
 * Holds the primitive and object supports known to a serialization context, indexed both by type
 * name and by Java class. Each primitive is stored in the primitive maps and also, wrapped in a
 * PrimitiveSupportAdapter, in the object maps, so an object lookup finds primitives too.
 * Registration requires each name and each class to lead to a single support and throws
 * IllegalArgumentException on a conflict. Lookups are exact-key map reads that return null when
 * nothing matches.
 */
package com.xk72.serialization.impl;

import com.xk72.serialization.BuiltInSupports;
import com.xk72.serialization.PrimitiveSupport;
import com.xk72.serialization.PrimitiveSupportAdapter;
import com.xk72.serialization.ReadContext;
import com.xk72.serialization.ValueConverter;
import com.xk72.serialization.ValueSupport;
import com.xk72.serialization.impl.primitives.ByteSupport;
import com.xk72.serialization.impl.primitives.DoubleSupport;
import com.xk72.serialization.impl.primitives.FloatSupport;
import com.xk72.serialization.impl.primitives.IntSupport;
import com.xk72.serialization.impl.primitives.LongSupport;
import com.xk72.serialization.impl.primitives.ShortSupport;
import com.xk72.serialization.impl.primitives.StringSupport;
import com.xk72.serialization.types.objects.reference.ReferenceSupport;

import java.util.HashMap;
import java.util.Map;

import lombok.Getter;

import org.eclipse.jdt.annotation.NonNull;
import org.eclipse.jdt.annotation.Nullable;

/**
 * Manages known types and allows registering custom variants
 */
public final class SupportRegistry implements ReadContext {
  /**
   * These four maps are kept in step: every primitive name and class also appears in the object
   * maps through its adapter.
   */
  private final Map<String, PrimitiveSupport<?>> primitivesByName = new HashMap<>();
  private final Map<Class<?>, PrimitiveSupport<?>> primitivesByType = new HashMap<>();
  private final Map<String, ValueConverter<?, ?>> objectsByName = new HashMap<>();
  private final Map<Class<?>, ValueConverter<?, ?>> objectsByType = new HashMap<>();
  @Getter
  private boolean strict;

  public SupportRegistry() {
    // The built-in primitives go in first, then the reference support, then BuiltInSupports. Any
    // later registration that reuses one of their names or classes is rejected.
    registerPrimitive(new StringSupport());
    registerPrimitive(new IntSupport());
    registerPrimitive(new LongSupport());
    registerPrimitive(new DoubleSupport());
    registerPrimitive(new FloatSupport());
    registerPrimitive(new ByteSupport());
    registerPrimitive(new ShortSupport());

    registerObject(new ReferenceSupport());

    BuiltInSupports.register(this);
  }

  private <T> void registerPrimitive(@NonNull PrimitiveSupport<T> support) {
    final String name = support.getName();
    final Class<T> type = support.getType();
    final PrimitiveSupport<?> existingSupport;
    // A name already used with another class is refused. Every registered primitive also leaves
    // its adapter in objectsByName, so the next check rejects a repeated primitive name even when
    // the class matches.
    if ((existingSupport = this.primitivesByName.get(name)) != null) {
      if (!existingSupport.getType().equals(type)) {
        throw new IllegalArgumentException("Context already contains a support with the same name ("+name+") but a different type ("+existingSupport.getType().getName()+")");
      }
    }
    if (this.objectsByName.containsKey(name)) {
      throw new IllegalArgumentException("Context already contains a support with the same name (" + name + ") but an object type");
    }
    // One adapter instance is stored under the name and under every class, so each primitive has a
    // single wrapper in the object maps.
    PrimitiveSupportAdapter<T> adapter = new PrimitiveSupportAdapter<>(support);
    this.primitivesByName.put(name, support);
    this.objectsByName.put(name, adapter);
    registerType(support, adapter, name, type);

    // Each additional class becomes another key leading to the same support and adapter under the
    // same name.
    for (Class<?> additionalType : support.getAdditionalTypes()) {
      registerType(support, adapter, name, additionalType);
    }

  }

  private <T> void registerType(PrimitiveSupport<T> support, PrimitiveSupportAdapter<T> adapter, String name, Class<?> type) {
    final PrimitiveSupport<?> existingByType;
    // A class may lead to only one primitive name. registerType also puts the adapter into
    // objectsByType, so a class listed twice for primitives, even under the same name, fails at
    // the next check.
    if ((existingByType = this.primitivesByType.get(type)) != null) {
      if (!existingByType.getName().equals(name)) {
        throw new IllegalArgumentException("Context already contains a support with the same type ("
          + type.getName() + ") but a different name (" + existingByType.getName() + ")");
      }
    }
    if (this.objectsByType.containsKey(type)) {
      throw new IllegalArgumentException("Context already contains a support with the same type (" + type.getName() + ") but as an object");
    }
    this.primitivesByType.put(type, support);
    this.objectsByType.put(type, adapter);
  }

  @Override
  public final <@Nullable T, @NonNull M> void registerObject(@NonNull ValueSupport<T, M> support) {
    // Names are checked against both name maps, so an object support cannot reuse a primitive's
    // name, such as one of those registered in the constructor.
    for (final String name : support.supportedNames()) {
      if (this.objectsByName.containsKey(name)) {
        throw new IllegalArgumentException("There is already an object serialization support registered for \"" + name + "\"");
      }
      if (this.primitivesByName.containsKey(name)) {
        throw new IllegalArgumentException("There is already a primitive serialization support registered for \"" + name + "\"");
      }
      this.objectsByName.put(name, support);
    }
    // Classes follow the same rule against both type maps; all names are entered before any class
    // is checked.
    for (final Class<T> type : support.supportedTypes()) {
      if (this.objectsByType.containsKey(type)) {
        throw new IllegalArgumentException("There is already an object serialization support registered for \"" + type.getName() + "\"");
      }
      if (this.primitivesByType.containsKey(type)) {
        throw new IllegalArgumentException("There is already a primitive serialization support registered for \"" + type.getName() + "\"");
      }
      this.objectsByType.put(type, support);
    }
  }


  @Override
  @SuppressWarnings("unchecked")
  public final <@Nullable T> @Nullable PrimitiveSupport<T> getPrimitive(@NonNull String name) {
    // The cast is unchecked: the caller's T is not verified against the stored support, so a
    // mismatch only shows up as a ClassCastException where the values are used.
    return (PrimitiveSupport<T>) this.primitivesByName.get(name);
  }

  @SuppressWarnings("unchecked")
  @Override
  public final <@Nullable T> PrimitiveSupport<T> getPrimitiveByType(@NonNull Class<@NonNull T> type) {
    // The match is on the exact class through a HashMap, so a subclass of a registered type finds
    // nothing and yields null.
    return (PrimitiveSupport<T>) this.primitivesByType.get(type);
  }

  @Override
  @SuppressWarnings("unchecked")
  public final <@Nullable T, @NonNull M> com.xk72.serialization.@Nullable ValueSupport<T, M> getObject(@NonNull String name) {
    // For a primitive name this returns its PrimitiveSupportAdapter, because primitives are also
    // stored in objectsByName.
    return (com.xk72.serialization.@Nullable ValueSupport<T, M>) this.objectsByName.get(name);
  }

  @SuppressWarnings("unchecked")
  @Override
  public final <@Nullable T, @NonNull M> com.xk72.serialization.@Nullable ValueSupport<T, M> getObjectByType(@NonNull Class<@NonNull T> type) {
    return (com.xk72.serialization.@Nullable ValueSupport<T, M>) this.objectsByType.get(type);
  }
}
