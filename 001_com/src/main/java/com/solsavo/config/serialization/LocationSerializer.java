/*
 * Binds the five textual parts of a Location to properties under a "location" tag. The same getter
 * and setter pairs serve both directions, and newInstance gives reading an empty Location to fill
 * in.
 */
package com.solsavo.config.serialization;

import com.xk72.common.net.Location;
import com.xk72.serialization.SerializationContext;
import com.xk72.serialization.SerializationNode;
import com.xk72.serialization.TagSerializer;

import org.eclipse.jdt.annotation.NonNullByDefault;

@NonNullByDefault
public final class LocationSerializer implements TagSerializer {

    @Override
    public final String getTagName() {
        return "location";
    }

    @Override
    public final void configure(final SerializationNode serializationNode, final String tag, final Object location, final SerializationContext serializationContext) {
        final Location l = (Location) location;

        serializationNode.property("protocol", String.class, l::getProtocol, l::setProtocol);
        serializationNode.property("host", String.class, l::getHost, l::setHost);
        // The port is bound as a String, not a number, so it keeps whatever text the Location
        // stores.
        serializationNode.property("port", String.class, l::getPort, l::setPort);
        serializationNode.property("path", String.class, l::getPath, l::setPath);
        serializationNode.property("query", String.class, l::getQuery, l::setQuery);
    }

    @Override
    public final Object newInstance() {
        return new Location();
    }
}
