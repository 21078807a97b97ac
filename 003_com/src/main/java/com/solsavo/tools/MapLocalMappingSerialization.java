/*
 * Reads and writes a MapLocalMapping under the type name "mapLocalMapping", binding its source
 * location, destination string and two flags by name to the mapping's accessors.
 */
package com.solsavo.tools;

import com.solsavo.config.serialization.LocationSerializer;
import com.xk72.serialization.NamedSerializer;
import com.xk72.serialization.PropertyBinder;
import com.xk72.serialization.SerializationContext;

import org.eclipse.jdt.annotation.NonNull;

public final class MapLocalMappingSerialization implements NamedSerializer {
    @Override
    public final @NonNull String typeName() {
        return "mapLocalMapping";
    }

    @Override
    public final void configure(@NonNull PropertyBinder binder, @NonNull String name, @NonNull Object target, @NonNull SerializationContext context) {
        MapLocalMapping mapping = (MapLocalMapping)target;
        // The source location is a nested object, so it is bound through a LocationSerializer
        // factory rather than a plain named binding like the string and boolean fields.
        binder.bindObject("sourceLocation", LocationSerializer::new, mapping::getSourceLocation, mapping::setSourceLocation);
        binder.bindNamed("dest", String.class, mapping::getDest, mapping::setDest);
        binder.bindBoolean("enabled", mapping::isEnabled, mapping::setEnabled);
        binder.bindBoolean("caseSensitive", mapping::isCaseSensitive, mapping::setCaseSensitive);
    }

    @Override
    public final @NonNull Object newInstance() {
        return new MapLocalMapping();
    }
}
