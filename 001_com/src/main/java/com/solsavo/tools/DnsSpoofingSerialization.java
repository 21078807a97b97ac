/*
 * Registers the DNS spoofing configuration with the serialization framework under the key
 * "dnsSpoofing" and creates empty instances of it. Both configure overloads cast their argument
 * and go through configureSpoofs, which first lets the base class register its inherited
 * properties and then adds the list of spoofs.
 */
package com.solsavo.tools;

import com.solsavo.tools.spi.AbstractEnabledToolConfiguration;
import com.solsavo.tools.spi.AbstractEnabledToolConfiguration$Serialization;
import com.xk72.serialization.SerializationConfig;
import com.xk72.serialization.SerializationWriter;

import org.eclipse.jdt.annotation.NonNull;

public final class DnsSpoofingSerialization extends AbstractEnabledToolConfiguration$Serialization {

    @Override
    public @NonNull
    Class<@NonNull DnsSpoofingConfiguration> getConfigurationClass() {
        return DnsSpoofingConfiguration.class;
    }

    @Override
    public @NonNull
    String getName() {
        return "dnsSpoofing";
    }

    private void configureSpoofs(@NonNull SerializationConfig config, @NonNull String name, @NonNull DnsSpoofingConfiguration configuration, @NonNull SerializationWriter writer) {
        // Base properties are registered first so the inherited settings are handled alongside the
        // spoofs list.
        super.configure(config, name, configuration, writer);
        // The getter and setter are bound to this configuration instance, and each spoof entry
        // goes through a new DnsSpoofSerialization.
        config.addProperty("spoofs", DnsSpoofSerialization::new, configuration::getSpoofs, configuration::setSpoofs);
    }

    @Override
    public void configure(@NonNull SerializationConfig config, @NonNull String name, @NonNull AbstractEnabledToolConfiguration configObject, @NonNull SerializationWriter writer) {
        // The cast throws ClassCastException for any configuration that is not a
        // DnsSpoofingConfiguration.
        configureSpoofs(config, name, (DnsSpoofingConfiguration) configObject, writer);
    }

    @Override
    public void configure(@NonNull SerializationConfig config, @NonNull String name, @NonNull Object configObject, @NonNull SerializationWriter writer) {
        configureSpoofs(config, name, (DnsSpoofingConfiguration) configObject, writer);
    }

    @Override
    public @NonNull
    Object createConfiguration() {
        // Each call returns a fresh instance holding default values.
        return new DnsSpoofingConfiguration();
    }

}
