/*
 * Binds a MapMapping to the "mapMapping" tag. The source and destination locations are nested
 * objects, each handled by a LocationSerializer, while the preserve-host-header and enabled flags
 * are booleans. Each property pairs a getter for writing with a setter for reading, and
 * createInstance gives the empty mapping.
 */
package com.solsavo.tools;

import com.solsavo.config.serialization.LocationSerializer;
import com.xk72.serialization.SerializationContext;
import com.xk72.serialization.SerializationNode;
import com.xk72.serialization.TagSerializer;

import org.eclipse.jdt.annotation.NonNull;

public final class MapMappingSerialization implements TagSerializer {
  @Override
  @NonNull
  public final String getTagName() {
    return "mapMapping";
  }

  @Override
  public final void configure(
      @NonNull SerializationNode node,
      @NonNull String tag,
      @NonNull Object object,
      @NonNull SerializationContext context) {
    MapMapping mapping = (MapMapping) object;
    // The constructor reference gives each location property its own LocationSerializer.
    node.objectProperty("sourceLocation", LocationSerializer::new, mapping::getSourceLocation, mapping::setSourceLocation);
    node.objectProperty("destLocation", LocationSerializer::new, mapping::getDestLocation, mapping::setDestLocation);
    node.boolProperty("preserveHostHeader", mapping::isPreserveHostHeader, mapping::setPreserveHostHeader);
    node.boolProperty("enabled", mapping::isEnabled, mapping::setEnabled);
  }

  @Override
  @NonNull
  public final Object createInstance() {
    return new MapMapping();
  }
}
