package com.xk72.serialization;

import org.eclipse.jdt.annotation.NonNull;

/**
 * A {@link ConfigurableSupport} whose new instances come from a factory the serializers name either
 * {@link #createInstance()} or {@link #create()}; each implements one of them. Most use it raw, for
 * plain objects.
 *
 * @param <T> the serialized type
 */
public interface ConfigurableSerializer<T> extends ConfigurableSupport<T> {

    default @NonNull T createInstance() {
        return create();
    }

    default @NonNull T create() {
        throw new UnsupportedOperationException(getClass().getName() + " implements neither createInstance() nor create()");
    }

    @Override
    default @NonNull T newInstance() {
        return createInstance();
    }
}
