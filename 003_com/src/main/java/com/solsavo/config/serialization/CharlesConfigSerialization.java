/*
 * Registers two serializers with the given registry: the general configuration serializer first,
 * then the export configuration serializer.
 */
package com.solsavo.config.serialization;

import com.solsavo.config.ConfigurationSerializer;
import com.solsavo.config.export.ExportConfigSerializer;
import com.xk72.serialization.SerializerPlugin;
import com.xk72.serialization.SerializerRegistry;

public class CharlesConfigSerialization implements SerializerPlugin {
    @Override
    public final void register(SerializerRegistry registry) {
        registry.register(new ConfigurationSerializer());
        registry.register(new ExportConfigSerializer());
    }
}
