/*
 * Serializes ThrottleHost objects under the type name throttleHost. create returns a blank
 * ThrottleHost, and configure binds its location and its enabled flag through the sink.
 */
package com.solsavo.config;

import org.eclipse.jdt.annotation.NonNull;

import com.solsavo.config.serialization.ResolverLocation;
import com.xk72.serialization.NamedTypeSupport;
import com.xk72.serialization.ObjectSink;
import com.xk72.serialization.SerializationContext;

public final class ThrottleHostSerializer implements NamedTypeSupport {

    @Override
    public final @NonNull String typeName() {
        return "throttleHost";
    }

    @Override
    public final void configure(@NonNull final ObjectSink sink, @NonNull final String name, @NonNull final Object o, @NonNull final SerializationContext context) {
        final ThrottleHost i = (ThrottleHost) o;

        // ResolverLocation::new, from the serialization subpackage, is passed as a constructor
        // reference for location values.
        sink.untypedProperty("location", ResolverLocation::new, i::getLocation, i::setLocation);
        sink.property("enabled", i::isEnabled, i::setEnabled);

    }

    @Override
    public final @NonNull Object create() {
        return new ThrottleHost();
    }

}
