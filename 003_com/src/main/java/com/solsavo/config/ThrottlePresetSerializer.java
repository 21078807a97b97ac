/*
 * Serialises a named throttling preset under the type name "throttlePreset". configure binds the
 * preset's name itself and leaves the remaining properties to NetworkConditionSerializer, which
 * works on the same binder and object.
 */
package com.solsavo.config;

import com.xk72.serialization.NamedSerializer;
import com.xk72.serialization.PropertyBinder;
import com.xk72.serialization.SerializationContext;

import org.eclipse.jdt.annotation.NonNull;

/**
 * Serialiser for objects of type
 * {@link com.solsavo.config.NamedThrottlingConfiguration}.
 */
public final class ThrottlePresetSerializer implements NamedSerializer {
    @Override
    public final @NonNull String typeName() {
        return "throttlePreset";
    }

    @Override
    public final void configure(final @NonNull PropertyBinder binder, final @NonNull String name,
                                final @NonNull Object object, final @NonNull SerializationContext registry) {
        final NamedThrottlingConfiguration named = (NamedThrottlingConfiguration) object;
        // The name is bound before the shared properties are defined on the same binder.
        binder.bindNamed("name", String.class, named::getName, named::setName);
        new NetworkConditionSerializer();
        // This static helper adds the remaining throttling properties, so they are defined in one
        // place, NetworkConditionSerializer.
        NetworkConditionSerializer.defineProperties(binder, named);
    }

    @Override
    public final @NonNull Object newInstance() {
        // Each call returns a new empty preset for configure to fill.
        return new NamedThrottlingConfiguration();
    }
}
