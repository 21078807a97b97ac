/*
 * Maps one MapLocalEntry, as used for each element of MapLocalSerialization's "mappings" list, to
 * four named properties: a nested source location handled by ResolverLocation, the destination
 * string, and the enabled and case-sensitive flags. newInstance gives the blank entry these
 * setters populate, and typeName labels the type "mapLocalMapping".
 */
package com.solsavo.tools;

import com.solsavo.config.serialization.ResolverLocation;
import com.xk72.serialization.NamedTypeSupport;
import com.xk72.serialization.ObjectSink;
import com.xk72.serialization.SerializationContext;

import org.eclipse.jdt.annotation.NonNull;

public final class MapLocalMappingSerialization implements NamedTypeSupport {

    @Override
    public final void configure(final @NonNull ObjectSink type, final @NonNull String typeName, final @NonNull Object object, final @NonNull SerializationContext propertySet) {
        // Casting fails with ClassCastException for anything but a MapLocalEntry.
        final MapLocalEntry mapLocalEntry = (MapLocalEntry) object;
        type.objectProperty("sourceLocation", ResolverLocation::new, mapLocalEntry::getSourceLocation, mapLocalEntry::setSourceLocation);
	    type.property("dest", String.class, mapLocalEntry::getDest, mapLocalEntry::setDest);
	    type.booleanProperty("enabled", mapLocalEntry::isEnabled, mapLocalEntry::setEnabled);
	    type.booleanProperty("caseSensitive", mapLocalEntry::isCaseSensitive, mapLocalEntry::setCaseSensitive);
	}

    @Override
    public final @NonNull Object newInstance()
	{
		return new MapLocalEntry();
	}

    @Override
    public final @NonNull String typeName() {
		return "mapLocalMapping";
	}

}
