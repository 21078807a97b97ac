/*
 * Serialization binding for the mirror configuration, stored under the element "mirror". Both
 * configure overloads cast the object to MirrorConfiguration and go through one helper. The helper
 * first registers the properties of the selected-hosts base class, then adds the mirror's save
 * path.
 */
package com.solsavo.tools;

import com.solsavo.tools.lib.AbstractSelectedHostsToolConfiguration$Serialization;
import com.solsavo.tools.spi.AbstractEnabledToolConfiguration;
import com.xk72.serialization.SerializationOptions;
import com.xk72.serialization.SerializerBuilder;

import org.eclipse.jdt.annotation.NonNull;

public final class MirrorToolSerialization extends AbstractSelectedHostsToolConfiguration$Serialization {
  /**
   * The base properties are registered before savePath is added. The getter and setter are bound
   * to this configuration object, so reading and writing go straight to its savePath.
   */
  private void configureMirrorConfiguration(@NonNull SerializerBuilder serializer, @NonNull String name, @NonNull MirrorConfiguration configuration, @NonNull SerializationOptions options) {  
    super.configure(serializer, name, (AbstractEnabledToolConfiguration) configuration, options);

    serializer.addProperty("savePath", String.class, configuration::getSavePath, configuration::setSavePath);
  }

  @Override
  public final @NonNull Class<@NonNull MirrorConfiguration> getType() {
    return MirrorConfiguration.class;
  }

  @Override
  public final @NonNull String getElementName() {
    return "mirror";
  }

  @Override
  public final void configure(@NonNull SerializerBuilder serializer, @NonNull String name, @NonNull AbstractEnabledToolConfiguration configuration, @NonNull SerializationOptions options) {  
    // The cast assumes a MirrorConfiguration. Any other configuration type fails here with a
    // ClassCastException.
    configureMirrorConfiguration(serializer, name, (MirrorConfiguration) configuration, options);
  }

  @Override
  public final void configure(@NonNull SerializerBuilder serializer, @NonNull String name, @NonNull Object o, @NonNull SerializationOptions options) {  
    // Same path as the typed overload, so both entry points register an identical property set.
    configureMirrorConfiguration(serializer, name, (MirrorConfiguration) o, options);
  }

  @Override
  public final @NonNull Object newInstance() {
    return new MirrorConfiguration();
  }
}
