/*
 * Maps a location match to and from a named serialized form. newInstance supplies an empty default
 * match for reading, and configure binds the enabled flag plus a nested location that the location
 * serializer handles.
 */
package com.solsavo.config.serialization;

import com.xk72.common.net.DefaultLocationMatch;
import com.xk72.common.net.LocationMatch;
import com.xk72.serialization.NamedSerializer;
import com.xk72.serialization.PropertyBinder;
import com.xk72.serialization.SerializationContext;

import org.eclipse.jdt.annotation.NonNullByDefault;

@NonNullByDefault
public final class LocationMatchSerializer implements NamedSerializer {
    @Override
    public final String typeName() {
        return "locationMatch";
    }

    @Override
    public final void configure(PropertyBinder binder, String typeName, Object instance, SerializationContext registry) {
        // A non-LocationMatch instance fails with ClassCastException here.
        LocationMatch match = (LocationMatch) instance;
        binder.bindNamed("enabled", boolean.class, match::isEnabled, match::setEnabled);

        // Only the default match type carries a location to bind, so any other match type is
        // rejected with IllegalArgumentException instead of being half-written.
        if (match instanceof DefaultLocationMatch defaultMatch) {
            binder.bindObject("location", LocationSerializer::new, defaultMatch::getLocation, defaultMatch::setLocation);
        } else {
            throw new IllegalArgumentException("Unsupported LocationMatch subclass: " + match.getClass().getName());
        }
    }

    @Override
    public final Object newInstance() {
        return new DefaultLocationMatch();
    }
}
