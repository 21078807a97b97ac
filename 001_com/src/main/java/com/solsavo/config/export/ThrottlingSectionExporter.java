/*
 * Reads and writes the throttling section on both a Configuration and a CharlesExport. The
 * settings pair works on the Configuration and the plain pair on the CharlesExport, and each
 * writer casts to ThrottleConfiguration before calling the matching setter.
 */
package com.solsavo.config.export;

import com.solsavo.Strings_;
import com.solsavo.config.ConfigInitializer;
import com.solsavo.config.Configuration;
import com.solsavo.config.ThrottleConfiguration;

import org.eclipse.jdt.annotation.Nullable;

final class ThrottlingSectionExporter extends AbstractConfigSectionExporter {
   private ConfigExporter exporter;

   ThrottlingSectionExporter(ConfigExporter exporter, Strings_ strings, ConfigurationImportExportSection section, Class type) {
      super(strings, section, type);
      this.exporter = exporter;
   }

   @Override
   public final void writeToSettings(Configuration configuration, @Nullable ConfigInitializer value) {
      configuration.setThrottlingConfiguration((ThrottleConfiguration) value);
   }

   /**
    * Returns the stored section typed only as ConfigInitializer, and writeToSettings accepts it
    * back unchanged because its cast restores the ThrottleConfiguration type.
    */
   @Override
   public final ConfigInitializer readFromSettings(Configuration configuration) {
      return configuration.getThrottlingConfiguration();
   }

   @Override
   public final void write(CharlesExport config, @Nullable ConfigInitializer value) {
      config.setThrottlingConfiguration((ThrottleConfiguration) value);
   }

   @Override
   public final ConfigInitializer read(CharlesExport config) {
      return config.getThrottlingConfiguration();
   }

}
