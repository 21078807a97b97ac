/*
 * Defines how a MapMapping is persisted under the type name mapMapping. newInstance supplies an
 * empty mapping, and configure binds its four properties by name through getter and setter pairs,
 * so one set of bindings covers both reading and writing. Both locations are handled by
 * LocationSerializer.
 */
package com.solsavo.tools;

import com.solsavo.config.serialization.LocationSerializer;
import com.xk72.serialization.NamedSerializer;
import com.xk72.serialization.PropertyBinder;
import com.xk72.serialization.SerializationContext;

import org.eclipse.jdt.annotation.NonNull;

public final class MapRemoteMappingSerializer implements NamedSerializer {

  @Override
  public final @NonNull String typeName() {
    return "mapMapping";
  }

  @Override
  public final @NonNull Object newInstance() {
    return new MapMapping();
  }

  @Override
  public final void configure(final @NonNull PropertyBinder binder, final @NonNull String typeName, final @NonNull Object instance, final @NonNull SerializationContext mappingContext) {
    // The cast throws ClassCastException if the instance is not a MapMapping.
    final MapMapping mapping = (MapMapping)instance;

    // These property names are the keys in the serialized form, so renaming one stops existing
    // data from binding to it.
    binder.bindObject("sourceLocation", LocationSerializer::new, mapping::getSourceLocation, mapping::setSourceLocation);
    binder.bindObject("destLocation", LocationSerializer::new, mapping::getDestLocation, mapping::setDestLocation);
    binder.bindBoolean("preserveHostHeader", mapping::isPreserveHostHeader, mapping::setPreserveHostHeader);
    binder.bindBoolean("enabled", mapping::isEnabled, mapping::setEnabled);
  }

}
