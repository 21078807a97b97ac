/*
 * Holds the serialization converters in two groups, primitive supports and object supports, each
 * indexed both by name and by Java type. The constructor registers the built-in primitive supports
 * and then calls SupportInstaller with this instance. Registration keeps names and types from
 * overlapping between the two groups. A primitive may be registered again only with the same name
 * and type pairing, while an object name or type may never repeat. Each lookup returns the
 * matching entry or null, cast unchecked to the requested generic type.
 */
package com.xk72.serialization.builder;

import com.xk72.serialization.Converter;
import com.xk72.serialization.Converter2;
import com.xk72.serialization.ObjectSupport;
import com.xk72.serialization.SerializationContext;
import com.xk72.serialization.SupportInstaller;
import com.xk72.serialization.builder.primitive.BooleanSerializer;
import com.xk72.serialization.builder.primitive.DateSerializer;
import com.xk72.serialization.builder.primitive.DoubleSerializer;
import com.xk72.serialization.builder.primitive.FloatSerializer;
import com.xk72.serialization.builder.primitive.IntegerSerializer;
import com.xk72.serialization.builder.primitive.LongSerializer;
import com.xk72.serialization.builder.primitive.StringSerializer;
import com.xk72.serialization.logging.LoggingLevelSupport;

import java.util.HashMap;
import java.util.Map;

import lombok.Getter;

import org.eclipse.jdt.annotation.NonNull;
import org.eclipse.jdt.annotation.Nullable;

public final class SupportRegistry implements SerializationContext {

    private final Map<String, Converter2<?>> supportsByName = new HashMap<>();
    private final Map<Class<?>, Converter2<?>> supportsByType = new HashMap<>();
    private final Map<String, Converter<?, ?>> objectsByName = new HashMap<>();
    private final Map<Class<?>, Converter<?, ?>> objectsByType = new HashMap<>();
    @Getter
    private boolean sealed;

    /**
     * The built-ins are registered first, so any object support registered later under one of
     * their names or types is rejected.
     */
    public SupportRegistry() {
        registerSupport(new StringSerializer());
        registerSupport(new BooleanSerializer());
        registerSupport(new IntegerSerializer());
        registerSupport(new LongSerializer());
        registerSupport(new FloatSerializer());
        registerSupport(new DoubleSerializer());
        registerSupport(new DateSerializer());
        registerSupport(new LoggingLevelSupport());
        SupportInstaller.install(this);
    }

    /**
     * Registering the same name again with the same main type is allowed and replaces the earlier
     * support. For example, a second support named x for String passes, while one named x for
     * Integer throws.
     */
    private <T> void registerSupport(final @NonNull Converter2<T> support) {
        final String name = support.getName();
        final Class<T> type = support.getType();

        // Reject a name that is already registered for a different type
        final Converter2<?> existingByName = supportsByName.get(name);
        if (existingByName != null && !existingByName.getType().equals(type)) {
            throw new IllegalArgumentException(
                "Context already contains a support with the same name (" + name + ") but a different type (" + existingByName.getType().getName() + ")");
        }

        // Reject a name that is already used by an object support
        if (objectsByName.containsKey(name)) {
            throw new IllegalArgumentException("Context already contains a support with the same name (" + name + ") but an object type");
        }

        // Register the support on its name
        supportsByName.put(name, support);

        // Register the support on its main type
        registerType(support, name, type);

        // Register the support on its supported types
        for (final Class<?> aClass : support.getSupportedTypes()) {
            // Each extra supported type must be unused or already owned by the same name, which
            // lets one support answer type lookups for several classes.
            registerType(support, name, aClass);
        }
    }

    /**
     * Ownership of a type is judged by name, not by instance, so a type already mapped under the
     * same name is remapped to the new support.
     */
    private <T> void registerType(final Converter2<T> support, final String name, final Class<?> type) {
        final Converter2<?> existingByType = supportsByType.get(type);
        if (existingByType != null && !existingByType.getName().equals(name)) {
            throw new IllegalArgumentException(
                "Context already contains a support with the same type (" + type.getName() + ") but a different name (" + existingByType.getName() + ")");
        }
        if (objectsByType.containsKey(type)) {
            throw new IllegalArgumentException("Context already contains a support with the same type (" + type.getName() + ") but as an object");
        }
        supportsByType.put(type, support);
    }

    /**
     * Object names and types must be entirely new. All names are checked and stored one at a time
     * before any type is checked, so an exception part way through keeps the entries stored before
     * it.
     */
    @Override
    public final <T, M> void registerObjectSupport(final @NonNull ObjectSupport<T, M> support) {
        for (final String name : support.getNames()) {
            if (objectsByName.containsKey(name)) {
                throw new IllegalArgumentException("There is already an object serialization support registered for \"" + name + "\"");
            } else if (supportsByName.containsKey(name)) {
                throw new IllegalArgumentException("There is already a primitive serialization support registered for \"" + name + "\"");
            } else {
                objectsByName.put(name, support);
            }
        }
        for (final Class<?> type : support.getTypes()) {
            if (objectsByType.containsKey(type)) {
                throw new IllegalArgumentException("There is already an object serialization support registered for \"" + type.getName() + "\"");
            } else if (supportsByType.containsKey(type)) {
                throw new IllegalArgumentException("There is already a primitive serialization support registered for \"" + type.getName() + "\"");
            } else {
                objectsByType.put(type, support);
            }
        }
    }

    @Override
    public final <T> @Nullable Converter2<T> getPrimitiveByName(final @NonNull String name) {
        // Null for an unknown name. The cast is unchecked, so a wrong T only shows up where the
        // result is used.
        return (Converter2<T>) supportsByName.get(name);
    }

    @Override
    public final <T> Converter2<T> getPrimitiveByType(final @NonNull Class<T> type) {
        // Matches the exact Class key only, including any extra supported types listed by a
        // support. There is no search of superclasses or interfaces, and the result is null when
        // nothing matches.
        return (Converter2<T>) supportsByType.get(type);
    }

    @Override
    public final <T, M> @Nullable ObjectSupport<T, M> getObjectByName(final @NonNull String name) {
        // Null when no object support was registered under this name.
        return (ObjectSupport<T, M>) objectsByName.get(name);
    }

    @Override
    public final <T, M> @Nullable ObjectSupport<T, M> getObjectByType(final @NonNull Class<T> type) {
        // Matches the exact Class key only, and returns null otherwise.
        return (ObjectSupport<T, M>) objectsByType.get(type);
    }

}
