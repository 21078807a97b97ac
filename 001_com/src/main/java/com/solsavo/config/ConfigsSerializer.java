/*
 * Binds the configs map of a ToolConfiguration as one map property, with String keys and values
 * declared as ConfigInitializer, and offers a new ToolConfiguration as the instance to fill.
 */
package com.solsavo.config;

import java.util.HashMap;

import com.xk72.serialization.ConfigurableSerializer;
import com.xk72.serialization.SerializationContext;
import com.xk72.serialization.PropertyBinder;

import org.eclipse.jdt.annotation.NonNull;

public final class ConfigsSerializer implements ConfigurableSerializer {
  @Override
  public final void configure(final @NonNull PropertyBinder sNode, final @NonNull String name, final @NonNull Object o, final @NonNull SerializationContext ctx) {
    // The cast requires a ToolConfiguration; any other object throws ClassCastException.
    final var t = ((ToolConfiguration)o);
    sNode.mapProperty("configs", String.class, null, new Class<?>[] {ConfigInitializer.class}, HashMap::new, t::getConfigs, t::setConfigs);
  }
  
  @Override
  public final @NonNull Object createInstance() {
    return new ToolConfiguration();
  }
}
