package com.solsavo.tools.lib;

import com.solsavo.config.LocationPatternConfigurationSerializer;
import com.solsavo.tools.spi.AbstractEnabledToolConfiguration;
import com.xk72.serialization.PropertyBinder;
import com.xk72.serialization.SerializationContext;

import org.eclipse.jdt.annotation.NonNull;

/**
 * Binds locations, the enabled flag and the selected-locations flag under these property names;
 * renaming one changes the stored form.
 */
public abstract class AbstractSelectedHostsToolConfiguration$Serialization<T extends AbstractSelectedHostsToolConfiguration> extends AbstractEnabledToolConfiguration.Serialization<T> {

  @Override
  public void configure(
    @NonNull final PropertyBinder binder,
    @NonNull final String parentPropertyName,
    @NonNull final T bean,
    @NonNull final SerializationContext registry) {

    // Locations use LocationPatternConfigurationSerializer and are set through setLocations, which
    // fires a change event.
    binder.bindObject("locations", LocationPatternConfigurationSerializer::new, bean::getLocations, bean::setLocations);
    binder.bindBoolean("toolEnabled", bean::isToolEnabled, bean::setToolEnabled);
    binder.bindBoolean("useSelectedLocations", bean::isUseSelectedLocations, bean::setUseSelectedLocations);
  }

}
