package com.xk72.serialization;

import java.util.Collections;
import java.util.Set;

import org.eclipse.jdt.annotation.NonNull;

/**
 * Wraps a {@link TypeSupport} so it can be used as an {@link ObjectSerializer}.
 *
 * @param <T> the TypeSupport type
 */
public final class SupportWrapper<T> implements ClassSerializer {

    private final TypeSupport<T> support;

    public SupportWrapper(TypeSupport<T> support) {
        this.support = support;
    }

    @Override
    public final @NonNull String getElementName(Object subject) {
        // Subjects outside the wrapped support's type are rejected before any name is produced.
        if (!support.getType().isInstance(subject)) {
            throw new IllegalArgumentException("Subject is not of class: " + support.getType());
        }
        return support.getName();
    }

    @Override
    public final @NonNull Set<String> getNames() {
        return Collections.singleton(support.getName());
    }

    @Override
    public final void writeFields(@NonNull PropertyBinder b, @NonNull String name, Object subject, @NonNull SerializationContext context) {
        // Binds the subject as the single unnamed content value, so the element body is the
        // support's written form.
        b.bind(support.getType(), () -> (T) subject, null);
    }

    @Override
    public final @NonNull Set<@NonNull Class<T>> supportedClasses() {
        return Collections.singleton(support.getType());
    }

    @Override
    public final @NonNull Object toValue(@NonNull Object subject) {
        // Reading goes through a PrimitiveContainer: newInstance creates it, readFields fills it
        // through setValue, and toValue returns the held value. A subject of any other class fails
        // this cast.
        return ((PrimitiveContainer) subject).getValue();
    }

    @Override
    public final void readFields(@NonNull PropertyBinder b, @NonNull String name, @NonNull Object subject, @NonNull SerializationContext context) {
        var container = (PrimitiveContainer<T>) subject;
        // Read-only binding: no getter, so only the setter into the container is used.
        b.bind(support.getType(), null, container::setValue);
    }

    @Override
    public final @NonNull Object newInstance() {
        return new PrimitiveContainer<T>();
    }
}
