/*
 * Serialization descriptor for MapConfiguration, registered under the type name "map". It applies
 * the inherited enabled-tool settings and adds a "mappings" collection. That collection is read
 * and written through the configuration's getter and setter, and each element is serialized with
 * MapMappingSerialization.
 */
package com.solsavo.tools;

import com.solsavo.tools.spi.AbstractEnabledToolConfiguration;
import com.xk72.serialization.SerializationContext;
import com.xk72.serialization.Serializer;

import org.eclipse.jdt.annotation.NonNull;

public final class MapConfigurationSerialization extends AbstractEnabledToolConfiguration.Serialization {
    private void configureMappings(@NonNull Serializer serializer, @NonNull String prefix, @NonNull MapConfiguration mapConfiguration, @NonNull SerializationContext ctx) {
        // The inherited settings are configured first, then the mappings collection.
        super.configure(serializer, prefix, mapConfiguration, ctx);
        serializer.addCollection("mappings",
                MapMappingSerialization::new,
                mapConfiguration::getMappings,
                mapConfiguration::setMappings);
    }

    @Override
    @NonNull
    public Class<@NonNull MapConfiguration> getConfigurationClass() {
        return MapConfiguration.class;
    }

    @Override
    @NonNull
    public String getTypeName() {
        return "map";
    }

    @Override
    public void configure(@NonNull Serializer serializer, @NonNull String prefix, @NonNull AbstractEnabledToolConfiguration config, @NonNull SerializationContext ctx) {
        configureMappings(serializer, prefix, (MapConfiguration) config, ctx);
    }

    @Override
    public void configure(@NonNull Serializer serializer, @NonNull String prefix, @NonNull Object o, @NonNull SerializationContext ctx) {
        configureMappings(serializer, prefix, (MapConfiguration) o, ctx);
    }

    @Override
    @NonNull
    public Object createInstance() {
        return new MapConfiguration();
    }
}
