/*
 * Binds the single locationPatterns list of a LocationPatterns object, passing each element
 * through LocationMatchSerializer, and gives a new LocationPatterns to fill; HostsSerializer uses
 * it for hosts.
 */
package com.solsavo.config;

import com.solsavo.config.serialization.LocationMatchSerializer;
import com.xk72.serialization.ConfigurableSerializer;
import com.xk72.serialization.SerializationContext;
import com.xk72.serialization.PropertyBinder;

import org.eclipse.jdt.annotation.NonNullByDefault;

/**
 * The annotation makes every parameter and return value in this class non-null without marking
 * each one.
 */
@NonNullByDefault
public final class LocationPatternsSerializer implements ConfigurableSerializer {
  @Override
  public final void configure(final PropertyBinder sNode, final String name, final Object o, final SerializationContext ctx) {
    final var t = ((LocationPatterns)o);
    sNode.listProperty("locationPatterns", LocationMatchSerializer::new, t::getLocationPatterns, t::setLocationPatterns);
  }
  
  @Override
  public final Object createInstance() {
    return new LocationPatterns();
  }
}
