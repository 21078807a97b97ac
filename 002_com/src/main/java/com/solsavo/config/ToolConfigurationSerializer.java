/*
 * Binds the configs map of a ToolConfiguration for the serialization framework; create supplies an
 * empty ToolConfiguration.
 */
package com.solsavo.config;

import java.util.HashMap;

import org.eclipse.jdt.annotation.NonNull;

import com.xk72.serialization.ObjectSink;
import com.xk72.serialization.SerializationContext;
import com.xk72.serialization.TypedSupport;

public final class ToolConfigurationSerializer implements TypedSupport {

    @Override
    public final void configure(@NonNull final ObjectSink sink, @NonNull final String name, @NonNull final Object o, @NonNull final SerializationContext context) {
        final ToolConfiguration i = (ToolConfiguration) o;

        // The map is declared with String keys and null where UserInterfaceSerializer lists plain
        // value classes. ToolSettings is given as the rich value class, and HashMap::new builds
        // the map.
        sink.typedProperty(
                "configs",
                String.class,
                null,
                new Class[] {ToolSettings.class},
                HashMap::new,
                i::getConfigs,
                i::setConfigs);

    }

    @Override
    public final @NonNull Object create() {
        return new ToolConfiguration();
    }

}
