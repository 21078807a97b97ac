/*
 * Registers two serializers with the serialization context it is given, so that their tags can be
 * read and written wherever this module is installed.
 */
package com.solsavo.config.serialization;

import com.solsavo.config.ConfigurationSerializer;
import com.solsavo.config.export.ConfigurationExportFormat;
import com.xk72.serialization.SerializationContext;
import com.xk72.serialization.SerializationModule;

public class CharlesConfigSerialization implements SerializationModule {
    @Override
    public final void registerSerializers(final SerializationContext serializationContext) {
        serializationContext.register(new ConfigurationSerializer());
        serializationContext.register(new ConfigurationExportFormat());
    }
}
