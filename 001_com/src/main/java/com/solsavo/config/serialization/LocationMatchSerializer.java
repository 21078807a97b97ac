/*
 * Maps a LocationMatch to a "locationMatch" tag with an "enabled" property and a nested "location"
 * child, which LocationSerializer handles. When reading, newInstance supplies a
 * DefaultLocationMatch, so deserialized objects always take the supported branch.
 */
package com.solsavo.config.serialization;

import com.xk72.common.net.DefaultLocationMatch;
import com.xk72.common.net.LocationMatch;
import com.xk72.serialization.SerializationContext;
import com.xk72.serialization.SerializationNode;
import com.xk72.serialization.TagSerializer;

import org.eclipse.jdt.annotation.NonNullByDefault;

@NonNullByDefault
public final class LocationMatchSerializer implements TagSerializer {
    @Override
    public final String getTagName() {
        return "locationMatch";
    }

    /**
     * The "enabled" binding is registered before the type check, so an unsupported subclass throws
     * only after that property has already been bound on the node.
     */
    @Override
    public final void configure(final SerializationNode serializationNode, final String tag, final Object locationMatch, final SerializationContext serializationContext) {
        final LocationMatch match = (LocationMatch) locationMatch;

        serializationNode.property("enabled", boolean.class, match::isEnabled, match::setEnabled);

        // Only DefaultLocationMatch is supported
        if (match instanceof DefaultLocationMatch) {
            final DefaultLocationMatch defaultMatch = (DefaultLocationMatch) match;

            // The child is bound through getter and setter references, and LocationSerializer::new
            // gives each nested location its own serializer.
            serializationNode.child("location", LocationSerializer::new, defaultMatch::getLocation, defaultMatch::setLocation);
        } else {
            throw new IllegalArgumentException("Unsupported LocationMatch subclass: " + match.getClass().getName());
        }
    }

    @Override
    public final Object newInstance() {
        return new DefaultLocationMatch();
    }
}
