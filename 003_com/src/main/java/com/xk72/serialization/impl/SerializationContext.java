/*
 * Registry of serialization supports with two pairs of maps: primitive TypeSupports by name and by
 * class, and object serializers by name and by class. Each primitive added through addSupport is
 * also wrapped in a SupportWrapper and stored in the object maps under the same keys, so
 * serializerByName and serializerByType find primitives as well as class serializers added through
 * register. The constructor installs the built-ins before running plugin registration; lookups are
 * exact-key gets that return null when nothing matches.
 */
package com.xk72.serialization.impl;

import com.xk72.serialization.ClassSerializer;
import com.xk72.serialization.ObjectSerializer;
import com.xk72.serialization.SerializerPlugin;
import com.xk72.serialization.SupportWrapper;
import com.xk72.serialization.TypeSupport;
import com.xk72.serialization.types.types.logging.LevelSerializer;
import com.xk72.serialization.types.simple.BooleanSerializer;
import com.xk72.serialization.types.simple.DateSerializer;
import com.xk72.serialization.types.simple.DoubleSerializer;
import com.xk72.serialization.types.simple.FloatSerializer;
import com.xk72.serialization.types.simple.IntegerSerializer;
import com.xk72.serialization.types.simple.LongSerializer;
import com.xk72.serialization.types.simple.StringSerializer;

import java.util.HashMap;
import java.util.Map;

import lombok.Getter;

import org.eclipse.jdt.annotation.NonNull;
import org.eclipse.jdt.annotation.Nullable;

public final class SerializationContext implements com.xk72.serialization.SerializationContext {

    /**
     * Primitive supports only; every name here is also a key of objectSupportsByName, mapped to
     * its SupportWrapper.
     */
    private final Map<String, TypeSupport<?>> supportsByName;
    /**
     * Holds each support's main type and every additional type, all mapped to that one support.
     */
    private final Map<Class<?>, TypeSupport<?>> supportsByType;

    /**
     * Maps support names to supports.
     */
    private final Map<String, ObjectSerializer<?, ?>> objectSupportsByName;

    /**
     * Maps support types to supports.
     */
    private final Map<Class<?>, ObjectSerializer<?, ?>> objectSupportsByType;

    @Getter
    private boolean frozen;

    public SerializationContext() {
        this.supportsByName = new HashMap<>();
        this.supportsByType = new HashMap<>();

        this.objectSupportsByName = new HashMap<>();
        this.objectSupportsByType = new HashMap<>();

        addSupport(new StringSerializer());
        addSupport(new BooleanSerializer());
        addSupport(new IntegerSerializer());
        addSupport(new LongSerializer());
        addSupport(new FloatSerializer());
        addSupport(new DoubleSerializer());

        addSupport(new DateSerializer());
        addSupport(new LevelSerializer());

        // Runs after the built-ins are in place, so anything it adds through this context is
        // checked against their names and classes.
        SerializerPlugin.registerAll(this);
    }

    /**
     * A name can be added only once: a different type under that name fails the first check, and
     * since each added name also goes into objectSupportsByName, a repeat with the same type fails
     * the second. Name entries are written before addSupportType runs its checks, so a type clash
     * throws after the name is recorded.
     */
    private <T> void addSupport(@NonNull TypeSupport<T> support) {
        String name = support.getName();
        var type = support.getType();

        var existingSupport = supportsByName.get(name);
        if (existingSupport != null && !existingSupport.getType().equals(type)) {
            throw new IllegalArgumentException("Context already contains a support with the same name (" + name + ") but a different type (" + existingSupport.getType().getName() + ")");
        }
        if (objectSupportsByName.containsKey(name)) {
            throw new IllegalArgumentException("Context already contains a support with the same name (" + name + ") but an object type");
        }

        var supportWrapper = new SupportWrapper<>(support);
        supportsByName.put(name, support);
        objectSupportsByName.put(name, supportWrapper);

        addSupportType(support, supportWrapper, name, type);
        // Additional types share the support and wrapper, so a class listed twice, or again as the
        // main type, fails the object-map check on its second pass.
        for (var additional : support.getAdditionalTypes()) {
            addSupportType(support, supportWrapper, name, additional);
        }
    }

    private <T> void addSupportType(TypeSupport<T> support, SupportWrapper<T> supportWrapper, String name, Class<?> type) {
        var existingSupport = supportsByType.get(type);
        if (existingSupport != null && !existingSupport.getName().equals(name)) {
            throw new IllegalArgumentException("Context already contains a support with the same type (" + type.getName() + ") but a different name (" + existingSupport.getName() + ")");
        }
        if (objectSupportsByType.containsKey(type)) {
            throw new IllegalArgumentException("Context already contains a support with the same type (" + type.getName() + ") but as an object");
        }

        supportsByType.put(type, support);
        objectSupportsByType.put(type, supportWrapper);
    }

    /**
     * Names are checked and stored one at a time before any class, so a clash partway through
     * throws with the earlier entries already registered.
     */
    @Override
    public <@Nullable T, @NonNull M> void register(@NonNull ClassSerializer<T, M> support) {
        for (var name : support.getNames()) {
            if (objectSupportsByName.containsKey(name)) {
                throw new IllegalArgumentException("There is already an object serialization support registered for \"" + name + "\"");
            }
            if (supportsByName.containsKey(name)) {
                throw new IllegalArgumentException("There is already a primitive serialization support registered for \"" + name + "\"");
            }
            objectSupportsByName.put(name, support);
        }
        for (var type : support.supportedClasses()) {
            if (objectSupportsByType.containsKey(type)) {
                throw new IllegalArgumentException("There is already an object serialization support registered for \"" + type.getName() + "\"");
            }
            if (supportsByType.containsKey(type)) {
                throw new IllegalArgumentException("There is already a primitive serialization support registered for \"" + type.getName() + "\"");
            }
            objectSupportsByType.put(type, support);
        }
    }

    @Override
    public <@Nullable T> @Nullable TypeSupport<T> lookupByName(@NonNull String name) {
        return (TypeSupport<T>) supportsByName.get(name);
    }

    @Override
    public <@Nullable T> TypeSupport<T> lookupByType(@NonNull Class<@NonNull T> type) {
        return (TypeSupport<T>) supportsByType.get(type);
    }

    @Override
    public <@Nullable T, @NonNull M> @Nullable ClassSerializer<T, M> serializerByName(@NonNull String name) {
        return (ClassSerializer<T, M>) objectSupportsByName.get(name);
    }

    /**
     * Exact class key: a subclass of a registered class, unless registered itself, is not found
     * and yields null.
     */
    @Override
    public <@Nullable T, @NonNull M> @Nullable ClassSerializer<T, M> serializerByType(@NonNull Class<@NonNull T> supportType) {
        return (ClassSerializer<T, M>) objectSupportsByType.get(supportType);
    }

    /**
     * True only while nothing at all is registered. Readers skip unknown elements unless the
     * registry is empty.
     */
    @Override
    public boolean isEmpty() {
        // The constructor registers eight built-in supports unconditionally, so for any
        // constructed instance this returns false.
        return objectSupportsByName.isEmpty() && supportsByName.isEmpty();
    }
}
