/*
 * Binds the stored properties of an ExternalDNSResolverConfiguration to a serialization node.
 * configure casts the object and registers a getter and setter pair for each property, and
 * createInstance supplies an empty configuration.
 */
package com.solsavo.config;

import com.xk72.serialization.ConfigurableSerializer;
import com.xk72.serialization.SerializationContext;
import com.xk72.serialization.PropertyBinder;

import org.eclipse.jdt.annotation.NonNull;

public final class DnsConfigurationSerializer implements ConfigurableSerializer {
  @Override
  public void configure(@NonNull PropertyBinder node, @NonNull String name, @NonNull Object o, @NonNull SerializationContext context) {

    // The cast throws ClassCastException if o is any other type.
    ExternalDNSResolverConfiguration configuration = (ExternalDNSResolverConfiguration)o;

    node.property("enabled", configuration::isEnabled, configuration::setEnabled);
    node.property("selectedLocations", configuration::isSelectedLocations, configuration::setSelectedLocations);
    node.typedProperty("externalResolverAddress", String.class, configuration::getExternalResolverAddress, configuration::setExternalResolverAddress);
    // The locations value is handled by LocationPatternsSerializer rather than being bound as a
    // plain property.
    node.serializedProperty("locations", LocationPatternsSerializer::new, configuration::getLocations, configuration::setLocations);

  }

  @Override
  public @NonNull Object createInstance() {
    return new ExternalDNSResolverConfiguration();
  }
}
