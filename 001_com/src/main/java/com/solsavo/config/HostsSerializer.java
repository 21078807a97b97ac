/*
 * Binds the hosts of a FocusConfiguration as one nested object property handled by
 * LocationPatternsSerializer, which in turn binds that object's list of location patterns.
 */
package com.solsavo.config;

import com.xk72.serialization.ConfigurableSerializer;
import com.xk72.serialization.SerializationContext;
import com.xk72.serialization.SerializationNode;

import org.eclipse.jdt.annotation.NonNull;

public final class HostsSerializer implements ConfigurableSerializer {
  @Override
  public final void configure(final @NonNull SerializationNode sNode, final @NonNull String name, final @NonNull Object o, final @NonNull SerializationContext ctx) {
    // The cast requires a FocusConfiguration.
    final var t = ((FocusConfiguration)o);
    sNode.objectProperty("hosts", LocationPatternsSerializer::new, t::getHosts, t::setHosts);
  }
  
  @Override
  public final @NonNull Object createInstance() {
    return new FocusConfiguration();
  }
}
