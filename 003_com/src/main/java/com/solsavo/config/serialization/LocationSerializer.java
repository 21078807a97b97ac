/*
 * Describes how a location is written and read by name. newInstance creates an empty location to
 * fill while reading, and configure binds protocol, host, port, path and query as string
 * properties through the location's getters and setters.
 */
package com.solsavo.config.serialization;

import com.xk72.common.net.Location;
import com.xk72.serialization.NamedSerializer;
import com.xk72.serialization.PropertyBinder;
import com.xk72.serialization.SerializationContext;

import org.eclipse.jdt.annotation.NonNullByDefault;

@NonNullByDefault
public final class LocationSerializer implements NamedSerializer {
    @Override
    public final String typeName() {
        return "location";
    }

    @Override
    public final void configure(PropertyBinder binder, String typeName, Object instance, SerializationContext registry) {
        Location location = (Location) instance;
        binder.bindNamed("protocol", String.class, location::getProtocol, location::setProtocol);
        binder.bindNamed("host", String.class, location::getHost, location::setHost);
        // Port is bound as a string like the other parts, so no number parsing or range check
        // happens here.
        binder.bindNamed("port", String.class, location::getPort, location::setPort);
        binder.bindNamed("path", String.class, location::getPath, location::setPath);
        binder.bindNamed("query", String.class, location::getQuery, location::setQuery);
    }

    @Override
    public final Object newInstance() {
        return new Location();
    }
}
